/*
 * Declares one enter and one exit callback for each of the 28 parse contexts of the grammar, on
 * top of ANTLR's ParseTreeListener, so an implementation can react as a tree is walked. It covers
 * the same 28 contexts as GrammarVisitor's visit overloads. Its methods return nothing, so results
 * must be kept in the implementation's own fields rather than returned.
 */
package com.calreren.sdk.valueops;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link GrammarParser}.
 */
public interface GrammarListener extends ParseTreeListener {
	/**
	 * All methods share the names enter and exit, so the overload is chosen at compile time from
	 * the argument's declared type. A caller holding only a general parse tree reference cannot
	 * call them without casting to the specific context class.
	 */
	void enter(GrammarParser.ExpressionContext ctx);
	void exit(GrammarParser.ExpressionContext ctx);
	void enter(GrammarParser.AdditiveContext ctx);
	void exit(GrammarParser.AdditiveContext ctx);
	void enter(GrammarParser.ConditionalContext ctx);
	void exit(GrammarParser.ConditionalContext ctx);
	void enter(GrammarParser.StatementContext ctx);
	void exit(GrammarParser.StatementContext ctx);
	void enter(GrammarParser.MemberAccessContext ctx);
	void exit(GrammarParser.MemberAccessContext ctx);
	void enter(GrammarParser.UnaryContext ctx);
	void exit(GrammarParser.UnaryContext ctx);
	void enter(GrammarParser.IdentifierContext ctx);
	void exit(GrammarParser.IdentifierContext ctx);
	void enter(GrammarParser.BooleanLiteralContext ctx);
	void exit(GrammarParser.BooleanLiteralContext ctx);
	void enter(GrammarParser.StringLiteralContext ctx);
	void exit(GrammarParser.StringLiteralContext ctx);
	void enter(GrammarParser.ComparisonContext ctx);
	void exit(GrammarParser.ComparisonContext ctx);
	void enter(GrammarParser.LiteralContext ctx);
	void exit(GrammarParser.LiteralContext ctx);
	void enter(GrammarParser.ArrayLiteralContext ctx);
	void exit(GrammarParser.ArrayLiteralContext ctx);
	/**
	 * The order of these declarations has no effect on the order in which the callbacks fire.
	 */
	void enter(GrammarParser.OrExpressionContext ctx);
	void exit(GrammarParser.OrExpressionContext ctx);
	void enter(GrammarParser.MultiplicativeContext ctx);
	void exit(GrammarParser.MultiplicativeContext ctx);
	void enter(GrammarParser.EqualityContext ctx);
	void exit(GrammarParser.EqualityContext ctx);
	void enter(GrammarParser.ObjectLiteralContext ctx);
	void exit(GrammarParser.ObjectLiteralContext ctx);
	void enter(GrammarParser.ArgumentListContext ctx);
	void exit(GrammarParser.ArgumentListContext ctx);
	void enter(GrammarParser.AndExpressionContext ctx);
	void exit(GrammarParser.AndExpressionContext ctx);
	void enter(GrammarParser.VariableContext ctx);
	void exit(GrammarParser.VariableContext ctx);
	void enter(GrammarParser.NumberContext ctx);
	void exit(GrammarParser.NumberContext ctx);
	void enter(GrammarParser.PrimaryContext ctx);
	void exit(GrammarParser.PrimaryContext ctx);
	void enter(GrammarParser.NullLiteralContext ctx);
	void exit(GrammarParser.NullLiteralContext ctx);
	void enter(GrammarParser.PropertyContext ctx);
	void exit(GrammarParser.PropertyContext ctx);
	void enter(GrammarParser.FunctionCallContext ctx);
	void exit(GrammarParser.FunctionCallContext ctx);
	void enter(GrammarParser.IndexAccessContext ctx);
	void exit(GrammarParser.IndexAccessContext ctx);
	void enter(GrammarParser.ParenthesizedContext ctx);
	void exit(GrammarParser.ParenthesizedContext ctx);
	/**
	 * A non-abstract implementation must define all 56 methods here plus ParseTreeListener's
	 * visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule.
	 */
	void enter(GrammarParser.ProgramContext ctx);
	void exit(GrammarParser.ProgramContext ctx);
	void enter(GrammarParser.AssignmentContext ctx);
	void exit(GrammarParser.AssignmentContext ctx);
}
