/*
 * Turns expression text into a parse tree with the grammar's lexer and parser, and evaluates that
 * tree through ExpressionEvaluator. parse strips one leading caret, trims the text and gives the
 * lexer and parser one shared listener that throws on the first syntax error. The error is
 * reported, and parse returns null. evaluate passes parse's result, null included, straight to a
 * new evaluator.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.reportContentError
import com.calreren.sdk.valueops.ExpressionEvaluator
import com.calreren.sdk.valueops.GrammarLexer
import com.calreren.sdk.valueops.GrammarParser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.atn.PredictionMode
import org.antlr.v4.runtime.misc.ParseCancellationException
import org.antlr.v4.runtime.tree.ParseTree

object ExpressionParser {
    private val TAG = ExpressionParser::class.java.simpleName

    @JvmStatic
    fun parse(s: String?): ParseTree? {
        if (s.isNullOrBlank()) {
            return null
        }

        var text: String = s
        // prepare a string
        if (text.startsWith("^")) text = text.substring(1)
        text = text.trim()

        // syntax errors abort parsing instead of being recovered from
        val parseErrorListener = SyntaxErrorListener()

        val inputStream = ANTLRInputStream(text)
        val lexer = GrammarLexer(inputStream)
        // Dropping the default listeners leaves the throwing listener as the only place syntax
        // errors go.
        lexer.removeErrorListeners()
        lexer.addErrorListener(parseErrorListener)

        val tokens = CommonTokenStream(lexer)
        val parser = GrammarParser(tokens)
        // SLL prediction is faster than full LL but can reject input that LL would accept, and
        // here such a rejection also ends in null.
        parser.interpreter.setPredictionMode(PredictionMode.SLL)
        parser.removeErrorListeners()
        parser.addErrorListener(parseErrorListener)

        return try {
            parser.root()
        } catch (e: ParseCancellationException) {
            // The message carries the trimmed text plus the line:column and text from the
            // listener.
            reportContentError(RuntimeException("Couldn't parse {{ $text }}: ${e.message}", e))
            null
        }
    }

    @JvmStatic
    fun evaluate(
        context: ParseContext, s: String?,
        expectedValueType: JGONodeAttributeValueType,
        allowMultiple: Boolean = true
    ): Any? {
        // Null or blank input gives a null tree, which the evaluator receives as is.
        return ExpressionEvaluator(context, allowMultiple).evaluate(parse(s), expectedValueType)
    }

    private class SyntaxErrorListener : BaseErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String?,
            e: RecognitionException?
        ) {
            // Throwing here stops lexing or parsing at the first error instead of letting ANTLR
            // recover, and parse catches this exception.
            throw ParseCancellationException("line $line:$charPositionInLine $msg")
        }
    }
}
