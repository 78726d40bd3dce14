/*
 * Expressions in scene JSON, written after a leading '^' (stripped before parsing), e.g.
 * ^scene.vars.count + 1, ^parent.innerWidth * 0.5, ^Math.max(width, 10), ^this.concat("a", b).
 * ExpressionParser parses from root; ExpressionEvaluator visits the tree.
 */
grammar Grammar;

root
    : expression EOF                                         # ExpressionWrapper
    ;

singleExpression
    : expression                                             # UnaryWrapper
    ;

expression
    : '(' expression ')'                                     # Parenthesized
    | callee arguments                                       # FunctionCall
    | target                                                 # MemberExpression
    | arrayLiteral                                           # ArrayExpression
    | value                                                  # Literal
    | '-' expression                                         # UnaryMinusExpression
    | '!' expression                                         # LogicalNotExpression
    | '~' expression                                         # BitNotExpression
    | expression ('*' | '/' | '%') expression                # MultiplicativeExpression
    | expression ('+' | '-') expression                      # AdditiveExpression
    | expression ('<<' | '>>' | '>>>') expression            # BitShiftExpression
    | expression ('<' | '>' | '<=' | '>=') expression        # RelationalExpression
    | expression ('==' | '!=' | '===' | '!==') expression    # EqualityExpression
    | expression '&' expression                              # BitAndExpression
    | expression '^' expression                              # BitXOrExpression
    | expression '|' expression                              # BitAndExpressionAlt
    | expression '&&' expression                             # LogicalAndExpression
    | expression '||' expression                             # LogicalOrExpression
    | <assoc=right> expression '?' expression ':' expression # TernaryExpression
    ;

// a dotted or indexed path such as scene.vars.items["x"]; resolved by PathResolver
target
    : target '.' identifier                                  # MemberDotExpression
    | target key                                             # MemberIndexExpression
    | identifier                                             # TargetIdentifier
    ;

callee
    : target
    ;

key
    : arrayLiteral
    ;

arguments
    : '(' argumentList? ')'
    ;

argumentList
    : singleExpression (',' singleExpression)*
    ;

arrayLiteral
    : '[' (elements (',' elements)*)? ']'
    ;

elements
    : expression
    ;

identifier
    : name
    ;

name
    : IDENTIFIER
    ;

value
    : numericLiteral
    | stringLiteral
    | booleanLiteral
    | nullLiteral
    ;

numericLiteral
    : decimal
    | hex
    | octal
    ;

decimal
    : DECIMAL
    ;

hex
    : HEX
    ;

octal
    : OCTAL
    ;

stringLiteral
    : STRING
    ;

booleanLiteral
    : 'true'
    | 'false'
    ;

nullLiteral
    : 'null'
    ;

HEX
    : '0' [xX] [0-9a-fA-F]+
    ;

OCTAL
    : '0' [0-7]+
    ;

DECIMAL
    : [0-9]+ ('.' [0-9]+)? ([eE] [+-]? [0-9]+)?
    ;

STRING
    : '"' (~["\\\r\n] | '\\' .)* '"'
    | '\'' (~['\\\r\n] | '\\' .)* '\''
    ;

IDENTIFIER
    : [a-zA-Z_$] [a-zA-Z0-9_$]*
    ;

WS
    : [ \t\r\n]+ -> skip
    ;
