/*
 * SQL as the SQL tab accepts it, in the SQLite dialect: one statement. Only SELECT is read in
 * detail, since only a SELECT is turned into a MongoDB query; every other statement kind is
 * recognised by its leading keywords so the converter can name it when refusing it.
 *
 * Keywords are rules of their own where the converter asks for them (notKeyword(), likeKeyword()...),
 * and the expression alternatives carry Node labels, one visit method per form.
 */
grammar SqlQuery;

options { caseInsensitive = true; }

@lexer::members {
    /** The name inside `..` or [..], a doubled backtick standing for one. */
    static String unquote(String text) {
        char open = text.charAt(0);
        String inner = text.substring(1, text.length() - 1);
        if (open == '[') {
            return inner;
        }
        String quote = String.valueOf(open);
        return inner.replace(quote + quote, quote);
    }
}

statement
    : sqlStatement ';'* EOF
    ;

sqlStatement
    : select
    | insert
    | updateLimited
    | update
    | deleteLimited
    | delete
    | alterTable
    | analyze
    | attach
    | begin
    | commit
    | createIndex
    | createTable
    | createTrigger
    | createView
    | createVirtualTable
    | detach
    | dropIndex
    | dropTable
    | dropTrigger
    | dropView
    | pragma
    | reindex
    | release
    | rollback
    | savepoint
    | vacuum
    ;

// ---------------------------------------------------------------- SELECT

select
    : withClause? selectCore (compoundOperator selectCore)* orderByClause? limitClause?
    ;

withClause
    : WITH RECURSIVE? commonTable (',' commonTable)*
    ;

commonTable
    : name ('(' name (',' name)* ')')? AS '(' select ')'
    ;

compoundOperator
    : UNION ALL?
    | INTERSECT
    | EXCEPT
    ;

selectCore
    : SELECT (distinctKeyword | ALL)? selectClause fromClause? whereClause? groupByClause?
    ;

distinctKeyword
    : DISTINCT
    ;

selectClause
    : resultColumn (',' resultColumn)*
    ;

resultColumn
    : '*'
    | name '.' '*'
    | operand (AS? columnAlias)?
    ;

columnAlias
    : name
    | STRING_LITERAL
    ;

fromClause
    : FROM (joinList | tableRef (',' tableRef)*)
    ;

joinList
    : tableRef (joinOperator tableRef joinConstraint)+
    ;

tableRef
    : tableName (AS? tableAlias)? indexedClause?
    | tableFunction (AS? tableAlias)?
    | '(' select ')' (AS? tableAlias)?
    ;

/** A collection; its name may hold dots (system.profile). */
tableName
    : qualifiedName
    ;

tableAlias
    : name
    ;

tableFunction
    : name '(' exprList? ')'
    ;

indexedClause
    : INDEXED BY name
    | NOT INDEXED
    ;

joinOperator
    : naturalKeyword? (leftKeyword OUTER? | innerKeyword | crossKeyword)? JOIN
    ;

naturalKeyword : NATURAL ;
leftKeyword    : LEFT ;
innerKeyword   : INNER ;
crossKeyword   : CROSS ;

joinConstraint
    : (ON onExpression | USING '(' name (',' name)* ')')?
    ;

onExpression
    : operand
    ;

whereClause
    : WHERE operand
    ;

groupByClause
    : GROUP BY groupList havingClause?
    ;

groupList
    : groupItem (',' groupItem)*
    ;

groupItem
    : operand
    ;

havingClause
    : HAVING operand
    ;

orderByClause
    : ORDER BY orderingTerm (',' orderingTerm)*
    ;

orderingTerm
    : operand (ASC | DESC)?
    ;

/** LIMIT count [OFFSET skip], or SQLite's LIMIT skip, count. */
limitClause
    : LIMIT operand ((OFFSET | ',') operand)?
    ;

// ---------------------------------------------------------------- expressions

operand
    : literal                                                               # LiteralNode
    | BIND_PARAMETER                                                        # BindParamNode
    | function                                                              # FunctionNode
    | qualifiedName                                                         # QualifiedNode
    | '(' operand ')'                                                       # ParenNode
    | (notKeyword? EXISTS)? '(' select ')'                                  # SelectNode
    | CASE operand? (WHEN operand THEN operand)+ (ELSE operand)? END        # CaseNode
    | RAISE '(' (IGNORE | (ROLLBACK | ABORT | FAIL) ',' STRING_LITERAL) ')' # RaiseNode
    | op=('-' | '+' | '~') operand                                          # UnaryNode
    | operand COLLATE name                                                  # CollateNode
    | operand '||' operand                                                  # OperationNode
    | operand ('*' | '/' | '%') operand                                     # OperationNode
    | operand ('+' | '-') operand                                           # OperationNode
    | operand ('<<' | '>>' | '&' | '|') operand                             # OperationNode
    | operand ('<' | '<=' | '>' | '>=') operand                             # ComparisonNode
    | operand ('=' | '==' | '!=' | '<>') operand                            # ComparisonNode
    | operand IS notKeyword? operand                                        # EqualityNode
    | operand notKeyword? (likeKeyword | globKeyword | regexpKeyword | matchKeyword) operand escapeKeyword operand # LikeNode
    | operand notKeyword? (likeKeyword | globKeyword | regexpKeyword | matchKeyword) operand # LikeNode
    | operand (ISNULL | notKeyword nullKeyword)                             # IsNode
    | operand notKeyword? BETWEEN operand AND operand                       # BetweenNode
    | operand notKeyword? IN '(' (values=exprList | select)? ')'            # InNode
    | notKeyword operand                                                    # UnaryNode
    | operand AND operand                                                   # AndNode
    | operand OR operand                                                    # OrNode
    ;

exprList
    : operand (',' operand)*
    ;

function
    : name '(' (distinctKeyword? args=exprList | star='*')? ')'
    ;

qualifiedName
    : name ('.' name)*
    ;

/** A name as written; a keyword standing here is refused by the converter with a hint to quote it. */
name
    : identifier
    | keyword
    ;

identifier
    : IDENTIFIER
    | QUOTED_IDENTIFIER
    ;

literal
    : numericLiteral
    | stringLiteral
    | nullLiteral
    | dateLiteral
    | timeLiteral
    | timestampLiteral
    | blobLiteral
    | booleanLiteral
    | jsonLiteral
    ;

numericLiteral   : NUMERIC_LITERAL ;
stringLiteral    : STRING_LITERAL ;
nullLiteral      : NULL ;
dateLiteral      : CURRENT_DATE ;
timeLiteral      : CURRENT_TIME ;
timestampLiteral : CURRENT_TIMESTAMP ;
blobLiteral      : BLOB_LITERAL ;
booleanLiteral   : TRUE | FALSE ;
jsonLiteral      : JSON_OBJECT ;

notKeyword    : NOT ;
nullKeyword   : NULL ;
escapeKeyword : ESCAPE ;
likeKeyword   : LIKE ;
globKeyword   : GLOB ;
regexpKeyword : REGEXP ;
matchKeyword  : MATCH ;

/**
 * Clause keywords that may stand where a name is expected, so the converter can explain the
 * quoting. Operator and join words are left out: as names they would make expressions and joins
 * ambiguous (NOT (a) would read as a call of NOT).
 */
keyword
    : AS | ASC | BY | DELETE | DESC | EXCEPT | FROM | GROUP | HAVING | INDEXED | INSERT | INTERSECT
    | LIMIT | OFFSET | ORDER | RECURSIVE | SELECT | UNION | UPDATE | WHERE | WITH
    ;

// ---------------------------------------------------------------- other statements
// Recognised by their leading keywords only; the converter refuses them by kind.

insert             : withClause? (INSERT | REPLACE) rest ;
updateLimited      : withClause? UPDATE skipped (ORDER | LIMIT) rest ;
update             : withClause? UPDATE rest ;
deleteLimited      : withClause? DELETE skipped (ORDER | LIMIT) rest ;
delete             : withClause? DELETE rest ;
alterTable         : ALTER TABLE rest ;
analyze            : ANALYZE rest ;
attach             : ATTACH rest ;
begin              : BEGIN rest ;
commit             : (COMMIT | END) rest ;
createIndex        : CREATE UNIQUE? INDEX rest ;
createTable        : CREATE (TEMP | TEMPORARY)? TABLE rest ;
createTrigger      : CREATE (TEMP | TEMPORARY)? TRIGGER rest ;
createView         : CREATE (TEMP | TEMPORARY)? VIEW rest ;
createVirtualTable : CREATE VIRTUAL TABLE rest ;
detach             : DETACH rest ;
dropIndex          : DROP INDEX rest ;
dropTable          : DROP TABLE rest ;
dropTrigger        : DROP TRIGGER rest ;
dropView           : DROP VIEW rest ;
pragma             : PRAGMA rest ;
reindex            : REINDEX rest ;
release            : RELEASE rest ;
rollback           : ROLLBACK rest ;
savepoint          : SAVEPOINT rest ;
vacuum             : VACUUM rest ;

/** The rest of a statement up to its end. */
rest    : ~(';' | EOF)* ;
skipped : ~(';' | EOF | ORDER | LIMIT)*? ;

// ---------------------------------------------------------------- lexer

ABORT : 'ABORT' ; ALL : 'ALL' ; ALTER : 'ALTER' ; ANALYZE : 'ANALYZE' ; AND : 'AND' ; AS : 'AS' ;
ASC : 'ASC' ; ATTACH : 'ATTACH' ; BEGIN : 'BEGIN' ; BETWEEN : 'BETWEEN' ; BY : 'BY' ;
CASE : 'CASE' ; COLLATE : 'COLLATE' ; COMMIT : 'COMMIT' ; CREATE : 'CREATE' ; CROSS : 'CROSS' ;
CURRENT_DATE : 'CURRENT_DATE' ; CURRENT_TIME : 'CURRENT_TIME' ; CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
DELETE : 'DELETE' ; DESC : 'DESC' ; DETACH : 'DETACH' ; DISTINCT : 'DISTINCT' ; DROP : 'DROP' ;
ELSE : 'ELSE' ; END : 'END' ; ESCAPE : 'ESCAPE' ; EXCEPT : 'EXCEPT' ; EXISTS : 'EXISTS' ;
FAIL : 'FAIL' ; FALSE : 'FALSE' ; FROM : 'FROM' ; GLOB : 'GLOB' ; GROUP : 'GROUP' ; HAVING : 'HAVING' ;
IGNORE : 'IGNORE' ; IN : 'IN' ; INDEX : 'INDEX' ; INDEXED : 'INDEXED' ; INNER : 'INNER' ;
INSERT : 'INSERT' ; INTERSECT : 'INTERSECT' ; IS : 'IS' ; ISNULL : 'ISNULL' ; JOIN : 'JOIN' ;
LEFT : 'LEFT' ; LIKE : 'LIKE' ; LIMIT : 'LIMIT' ; MATCH : 'MATCH' ; NATURAL : 'NATURAL' ; NOT : 'NOT' ;
NULL : 'NULL' ; OFFSET : 'OFFSET' ; ON : 'ON' ; OR : 'OR' ; ORDER : 'ORDER' ; OUTER : 'OUTER' ;
PRAGMA : 'PRAGMA' ; RAISE : 'RAISE' ; RECURSIVE : 'RECURSIVE' ; REGEXP : 'REGEXP' ;
REINDEX : 'REINDEX' ; RELEASE : 'RELEASE' ; REPLACE : 'REPLACE' ; ROLLBACK : 'ROLLBACK' ;
SAVEPOINT : 'SAVEPOINT' ; SELECT : 'SELECT' ; TABLE : 'TABLE' ; TEMP : 'TEMP' ;
TEMPORARY : 'TEMPORARY' ; THEN : 'THEN' ; TRIGGER : 'TRIGGER' ; TRUE : 'TRUE' ; UNION : 'UNION' ;
UNIQUE : 'UNIQUE' ; UPDATE : 'UPDATE' ; USING : 'USING' ; VACUUM : 'VACUUM' ; VIEW : 'VIEW' ;
VIRTUAL : 'VIRTUAL' ; WHEN : 'WHEN' ; WHERE : 'WHERE' ; WITH : 'WITH' ;

SCOL      : ';' ;
OPEN_PAR  : '(' ;
CLOSE_PAR : ')' ;

IDENTIFIER
    : [A-Z_] [A-Z_0-9$]*
    ;

/** `name` or [name]; the quotes are not part of the name. */
QUOTED_IDENTIFIER
    : ( '`' (~'`' | '``')* '`'
    | '[' ~']'* ']'
    ) { setText(unquote(getText())); }
    ;

NUMERIC_LITERAL
    : DIGIT+ ('.' DIGIT*)? ('E' [-+]? DIGIT+)?
    | '.' DIGIT+ ('E' [-+]? DIGIT+)?
    | '0X' [0-9A-F]+
    ;

BIND_PARAMETER
    : '?' DIGIT*
    | [:@$] IDENTIFIER
    ;

/** 'text' or "text"; a doubled quote stands for one. */
STRING_LITERAL
    : '\'' (~'\'' | '\'\'')* '\''
    | '"' (~'"' | '""')* '"'
    ;

BLOB_LITERAL
    : 'X\'' [0-9A-F]* '\''
    ;

/** A JSON document written inline, e.g. {"a": 1}; braces nest. */
JSON_OBJECT
    : '{' (JSON_OBJECT | JSON_STRING | ~[{}"'])* '}'
    ;

fragment JSON_STRING
    : '"' (~["\\] | '\\' .)* '"'
    | '\'' (~['\\] | '\\' .)* '\''
    ;

fragment DIGIT : [0-9] ;

SINGLE_LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;
MULTILINE_COMMENT   : '/*' .*? ('*/' | EOF) -> channel(HIDDEN) ;
SPACES              : [ \t\r\n\u000B\f]+ -> channel(HIDDEN) ;

UNEXPECTED_CHAR : . ;
