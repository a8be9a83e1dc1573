/*
 * The Avro expression language: statements (if, switch, assignment) over expressions on Avro
 * locations, variables, literals, casts and function calls.
 *
 * The interpreter visitors compare token types with numbers: the lexer rules below are in the
 * order that gives those numbers (1 to 55); keep them so. Whitespace and comments are tokens
 * too (skipped) and count in that order.
 */
grammar AvroExpr;

// ---------------------------------------------------------------- statements

script
    : block EOF
    ;

block
    : stat? (SEMICOLON stat?)*
    ;

stat
    : ifStat
    | switchStat
    | assignStat
    | expr
    ;

ifStat
    : IF condition THEN thenBlock (ELSEIF condition THEN thenBlock)* (ELSE elseBlock)? END
    ;

condition
    : expr
    ;

thenBlock
    : block
    ;

elseBlock
    : block
    ;

switchStat
    : SWITCH switchExpr caseClause* defaultClause END
    ;

switchExpr
    : expr
    ;

caseClause
    : CASE caseLiteral COLON caseBlock
    ;

caseLiteral
    : literal
    ;

defaultClause
    : DEFAULT_CASE COLON defaultBlock
    ;

caseBlock
    : block
    ;

defaultBlock
    : block
    ;

assignStat
    : assignVariable ASSIGN expr
    ;

assignVariable
    : VARIABLE
    ;

// ---------------------------------------------------------------- expressions

expr
    : LEFT_PAREN expr RIGHT_PAREN               # parens
    | NOT expr                                  # notExpr
    | expr op=(STAR | SLASH | MOD) expr         # multExpr
    | expr op=(PLUS | MINUS) expr               # addExpr
    | expr op=(EQ | NE | LT | LE | GE | GT) expr # compExpr
    | expr AND expr                             # andExpr
    | expr OR expr                              # orExpr
    | atom                                      # atomicValue
    ;

atom
    : AVRO_LOC                                  # avroLocation
    | literal                                   # literalRef
    | VARIABLE                                  # variable
    | castAsType LEFT_PAREN atom RIGHT_PAREN    # castAs
    | functionCall                              # functionCallRef
    ;

literal
    : DATE_TIME_LITERAL                         # dateTimeLiteral
    | DATE_LITERAL                              # dateLiteral
    | TIME_LITERAL                              # timeLiteral
    | DOUBLE_LITERAL                            # doubleLiteral
    | BOOLEAN_LITERAL                           # booleanLiteral
    | BYTES_LITERAL                             # bytesLiteral
    | LONG_LITERAL                              # longLiteral
    | STRING_LITERAL                            # stringLiteral
    | NULL_LITERAL                              # nullLiteral
    ;

castAsType
    : type=(LONG_TYPE | DOUBLE_TYPE | DATE_TIME_TYPE | DATE_TYPE | TIME_TYPE | DECIMAL_TYPE
          | BOOLEAN_TYPE | BYTES_TYPE | STRING_TYPE)
    ;

functionCall
    : function LEFT_PAREN argList? RIGHT_PAREN
    ;

function
    : javaFunction
    | talendFunction
    ;

javaFunction
    : JAVA_FUNCTION
    ;

talendFunction
    : TDM_FUNCTION
    ;

argList
    : atom (COMMA atom)*
    ;

// ---------------------------------------------------------------- tokens, in number order

// 1 to 9: statement keywords and assignment
IF           : 'if' ;
THEN         : 'then' ;
ELSEIF       : 'elseif' ;
ELSE         : 'else' ;
END          : 'end' ;
SWITCH       : 'switch' ;
CASE         : 'case' ;
DEFAULT_CASE : 'default' ;
ASSIGN       : ':=' ;

// 10 to 18: the types of a cast
LONG_TYPE      : 'long' ;
DOUBLE_TYPE    : 'double' ;
DATE_TIME_TYPE : 'datetime' ;
DATE_TYPE      : 'date' ;
TIME_TYPE      : 'time' ;
DECIMAL_TYPE   : 'decimal' ;
BOOLEAN_TYPE   : 'boolean' ;
BYTES_TYPE     : 'bytes' ;
STRING_TYPE    : 'string' ;

// 19 to 27: literals; their text is read as it stands (ISO dates and times, Long.decode, hex pairs)
DATE_TIME_LITERAL : YEAR '-' MONTH '-' DAY 'T' TIME TIMEZONE ;
DATE_LITERAL      : YEAR '-' MONTH '-' DAY ;
TIME_LITERAL      : TIME ;
DOUBLE_LITERAL    : DIGITS '.' DIGITS? EXPONENT_PART? | '.' DIGITS EXPONENT_PART? | DIGITS EXPONENT_PART ;
BOOLEAN_LITERAL   : 'true' | 'false' ;
BYTES_LITERAL     : '0x' (HEX_DIGIT HEX_DIGIT)+ ;
LONG_LITERAL      : '0' | [1-9] DIGIT* ;
STRING_LITERAL    : '\'' ~'\''* '\'' | '"' ~'"'* '"' ;
NULL_LITERAL      : 'null' ;

// 28 to 31: names. A variable is $name; an Avro location is the path /Root/field/.../alternative
VARIABLE      : '$' IDENTIFIER ;
AVRO_LOC      : '/' AVRO_LOC_FIELD ('/' AVRO_LOC_STEP)* ;
JAVA_FUNCTION : IDENTIFIER ('.' IDENTIFIER)+ ;
TDM_FUNCTION  : IDENTIFIER ;

// 32 to 36: punctuation
LEFT_PAREN  : '(' ;
RIGHT_PAREN : ')' ;
COMMA       : ',' ;
COLON       : ':' ;
SEMICOLON   : ';' ;

// 37 to 40: white space
SPACE : ' ' -> skip ;
TAB   : '\t' -> skip ;
CR    : '\r' -> skip ;
LF    : '\n' -> skip ;

// 41 to 55: operators (and block comments at 54)
SLASH         : '/' ;
NOT           : '!' ;
PLUS          : '+' ;
MINUS         : '-' ;
STAR          : '*' ;
EQ            : '=' ;
OR            : '||' ;
NE            : '<>' ;
LT            : '<' ;
LE            : '<=' ;
GE            : '>=' ;
GT            : '>' ;
AND           : '&&' ;
BLOCK_COMMENT : '/*' .*? '*/' -> skip ;
MOD           : '%' ;

fragment DIGIT          : [0-9] ;
fragment DIGITS         : DIGIT+ ;
fragment YEAR           : DIGIT DIGIT DIGIT DIGIT ;
fragment MONTH          : DIGIT DIGIT ;
fragment DAY            : DIGIT DIGIT ;
fragment HOUR           : DIGIT DIGIT ;
fragment MINUTE         : DIGIT DIGIT ;
fragment SECOND         : DIGIT DIGIT ;
fragment MILLISEC       : DIGIT+ ;
fragment TIME           : HOUR ':' MINUTE (':' SECOND ('.' MILLISEC)?)? ;
fragment TIMEZONE       : 'Z' | ('+' | '-') HOUR ':' MINUTE ;
fragment EXPONENT_PART  : [eE] [+-]? DIGITS ;
fragment HEX_DIGIT      : [0-9a-fA-F] ;
fragment LETTER         : [a-zA-Z_] ;
fragment IDENTIFIER     : LETTER (LETTER | DIGIT)* ;
fragment AVRO_LOC_FIELD : IDENTIFIER ;
fragment AVRO_LOC_ALT   : DIGITS ;
fragment AVRO_LOC_STEP  : AVRO_LOC_FIELD | AVRO_LOC_ALT ;
