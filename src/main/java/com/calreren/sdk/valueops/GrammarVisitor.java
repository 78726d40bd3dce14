package com.calreren.sdk.valueops;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link GrammarParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface GrammarVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * One overload per parser rule context. Adding a rule to the grammar needs a matching method
	 * here and in BaseGrammarVisitor.
	 */
	T visit(GrammarParser.ExpressionContext ctx);
	T visit(GrammarParser.AdditiveContext ctx);
	T visit(GrammarParser.ConditionalContext ctx);
	T visit(GrammarParser.StatementContext ctx);
	T visit(GrammarParser.MemberAccessContext ctx);
	T visit(GrammarParser.UnaryContext ctx);
	T visit(GrammarParser.IdentifierContext ctx);
	T visit(GrammarParser.BooleanLiteralContext ctx);
	T visit(GrammarParser.StringLiteralContext ctx);
	T visit(GrammarParser.ComparisonContext ctx);
	T visit(GrammarParser.LiteralContext ctx);
	T visit(GrammarParser.ArrayLiteralContext ctx);
	T visit(GrammarParser.OrExpressionContext ctx);
	T visit(GrammarParser.MultiplicativeContext ctx);
	T visit(GrammarParser.EqualityContext ctx);
	T visit(GrammarParser.ObjectLiteralContext ctx);
	T visit(GrammarParser.ArgumentListContext ctx);
	T visit(GrammarParser.AndExpressionContext ctx);
	T visit(GrammarParser.VariableContext ctx);
	T visit(GrammarParser.NumberContext ctx);
	T visit(GrammarParser.PrimaryContext ctx);
	T visit(GrammarParser.NullLiteralContext ctx);
	T visit(GrammarParser.PropertyContext ctx);
	T visit(GrammarParser.FunctionCallContext ctx);
	T visit(GrammarParser.IndexAccessContext ctx);
	T visit(GrammarParser.ParenthesizedContext ctx);
	/**
	 * The overloads share the name visit, so the argument's static type decides which one runs.
	 */
	T visit(GrammarParser.ProgramContext ctx);
	T visit(GrammarParser.AssignmentContext ctx);
}
