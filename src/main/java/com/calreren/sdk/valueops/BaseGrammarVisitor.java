package com.calreren.sdk.valueops;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Every rule defaults to visitChildren, so subclasses override only the rules they need. The
 * combined result follows AbstractParseTreeVisitor's aggregateResult and defaultResult.
 */
public class BaseGrammarVisitor<T> extends AbstractParseTreeVisitor<T> implements GrammarVisitor<T> {
	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visit(GrammarParser.StatementContext ctx) { return visitChildren(ctx); }

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visit(GrammarParser.ExpressionContext ctx) { return visitChildren(ctx); }

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visit(GrammarParser.LiteralContext ctx) { return visitChildren(ctx); }

	/**
	 * {@inheritDoc}
	 *
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visit(GrammarParser.PrimaryContext ctx) { return visitChildren(ctx); }

	// The remaining rules also default to visiting their children.
	@Override public T visit(GrammarParser.ProgramContext ctx) { return visitChildren(ctx); }

	/**
	 * Overloads are picked by the static type of the context. Calling visit through a ParseTree
	 * reference goes to the ANTLR base visit instead.
	 */
	@Override public T visit(GrammarParser.AssignmentContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ConditionalContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.OrExpressionContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.AndExpressionContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.EqualityContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ComparisonContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.AdditiveContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.MultiplicativeContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.UnaryContext ctx) { return visitChildren(ctx); }

	/**
	 * Leaf rules like this one have no rule children, so the default return comes from how
	 * terminal nodes are visited.
	 */
	@Override public T visit(GrammarParser.NumberContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.StringLiteralContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.BooleanLiteralContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.NullLiteralContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.IdentifierContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.VariableContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.FunctionCallContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ArgumentListContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.MemberAccessContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.IndexAccessContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ParenthesizedContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ArrayLiteralContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.ObjectLiteralContext ctx) { return visitChildren(ctx); }

	@Override public T visit(GrammarParser.PropertyContext ctx) { return visitChildren(ctx); }
}
