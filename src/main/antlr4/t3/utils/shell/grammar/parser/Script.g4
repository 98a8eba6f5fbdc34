/*
 * The IntelliShell script grammar: the JavaScript that mongosh runs, plus the shell's helper
 * commands ("show dbs", "use test", "help ...", "t3run ...") and hashtags ("#name") as values.
 *
 * Every statement holds one expression (a declaration, a control statement, a block, a helper
 * command or a comma sequence), so a statement's range and text can always be taken from its
 * expression. Statements nested in blocks and function bodies are statements too; callers that
 * want only the outermost ones count the depth.
 *
 * The first token types keep the numbering the completion code tests (5 '[', 6 ']', 7 '(',
 * 8 ')', 9 '{', 11 '}', 13 ',', 16 ':').
 */
grammar Script;

@lexer::members {
    /** Read the whole script as one parenthesised expression (see ParsedScript.parse). */
    private boolean wrapped;
    private boolean openEmitted;
    private boolean closeEmitted;
    /** The last token on the default channel, to tell a regular expression from a division. */
    private Token lastToken;

    public ScriptLexer(String source) {
        this(CharStreams.fromString(source));
    }

    /**
     * In wrapped mode a "(" is sent before the first token and a ")" before the end, both empty
     * in the source, so offsets of the real tokens do not move.
     */
    public ScriptLexer setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
        return this;
    }

    /** A quiet lexer does not print recognition problems to the console; the parser reports them. */
    public ScriptLexer setQuiet(boolean quiet) {
        if (quiet) {
            removeErrorListeners();
        }
        return this;
    }

    @Override
    public Token nextToken() {
        if (wrapped && !openEmitted) {
            openEmitted = true;
            return synthetic(OpenParen, "(", 0);
        }
        Token token = super.nextToken();
        if (wrapped && token.getType() == EOF && !closeEmitted) {
            closeEmitted = true;
            return synthetic(CloseParen, ")", _input.size());
        }
        if (token.getChannel() == Token.DEFAULT_CHANNEL) {
            lastToken = token;
        }
        return token;
    }

    private Token synthetic(int type, String text, int index) {
        CommonToken token = new CommonToken(_tokenFactorySourcePair, type, Token.DEFAULT_CHANNEL, index, index - 1);
        token.setText(text);
        token.setLine(index == 0 ? 1 : getLine());
        token.setCharPositionInLine(index == 0 ? 0 : getCharPositionInLine());
        lastToken = token;
        return token;
    }

    /** A slash starts a regular expression unless it follows something that ends a value. */
    protected boolean isRegexPossible() {
        if (lastToken == null) {
            return true;
        }
        switch (lastToken.getType()) {
            case Identifier:
            case NullLiteral:
            case BooleanLiteral:
            case This:
            case CloseBracket:
            case CloseParen:
            case CloseBrace:
            case StringLiteral:
            case TemplateStringLiteral:
            case DecimalLiteral:
            case HexIntegerLiteral:
            case OctalIntegerLiteral:
            case BinaryIntegerLiteral:
            case BigIntLiteral:
            case PlusPlus:
            case MinusMinus:
                return false;
            default:
                return true;
        }
    }
}

@parser::members {
    /** True when a line break (or a comment spanning lines) stands before the next token. */
    protected boolean lineTerminatorAhead() {
        int index = _input.LT(1).getTokenIndex();
        for (int i = index - 1; i >= 0; i--) {
            Token t = _input.get(i);
            if (t.getChannel() == Token.DEFAULT_CHANNEL) {
                break;
            }
            if (t.getType() == LineTerminator
                    || (t.getType() == MultiLineComment && (t.getText().contains("\n") || t.getText().contains("\r")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A statement may end without ";" before a "}", after a block's "}" or after the ";" that
     * ended its last nested statement ("if (a) f(); else g(); h()").
     */
    protected boolean closeBraceAround() {
        Token previous = _input.LT(-1);
        return _input.LA(1) == CloseBrace || (previous != null && (previous.getType() == CloseBrace || previous.getType() == SemiColon));
    }

    protected boolean notOpenBraceAndNotFunction() {
        int next = _input.LA(1);
        return next != OpenBrace && next != Function;
    }

    /**
     * A helper command is one of the shell's helper words followed on the same line by a word
     * or value ("show dbs", "use test", "help admin"), not by an operator.
     */
    protected boolean shellCommandAhead() {
        Token first = _input.LT(1);
        Token second = _input.LT(2);
        if (first.getType() != Identifier || second.getType() == EOF || second.getLine() != first.getLine()) {
            return false;
        }
        String word = first.getText();
        if (!(word.equals("show") || word.equals("use") || word.equals("help") || word.equals("edit")
                || word.startsWith("t3run") || word.startsWith("t3edit"))) {
            return false;
        }
        switch (second.getType()) {
            case Identifier:
            case StringLiteral:
            case DecimalLiteral:
            case NullLiteral:
            case BooleanLiteral:
            case This:
            case HashMark:
            case Minus:
                return true;
            default:
                return second.getText().matches("[A-Za-z_$][A-Za-z0-9_$]*");
        }
    }

    protected boolean sameLine() {
        return !lineTerminatorAhead();
    }
}

// ---------------------------------------------------------------------------------------------
// Parser
// ---------------------------------------------------------------------------------------------

script
    : (statement | SemiColon)* EOF
    ;

statement
    : expression eos
    ;

eos
    : SemiColon
    | EOF
    | {lineTerminatorAhead()}?
    | {closeBraceAround()}?
    ;

expression
    : shellCommand
    | variableDeclaration
    | functionDeclaration
    | classDeclaration
    | ifStatement
    | forStatement
    | whileStatement
    | doStatement
    | tryStatement
    | switchStatement
    | returnStatement
    | breakStatement
    | continueStatement
    | throwStatement
    | block
    | {notOpenBraceAndNotFunction()}? expressionSequence
    ;

shellCommand
    : {shellCommandAhead()}? Identifier shellArgument+
    ;

shellArgument
    : {sameLine()}? ~(SemiColon | EOF)
    ;

block
    : OpenBrace (statement | SemiColon)* CloseBrace
    ;

variableDeclaration
    : (Var | Let | Const) variableDeclarator (Comma variableDeclarator)*
    ;

variableDeclarator
    : assignable (Assign singleExpression)?
    ;

functionDeclaration
    : Async? Function Multiply? identifier OpenParen formalParameterList? CloseParen functionBody
    ;

classDeclaration
    : Class identifier (Extends singleExpression)? classBody
    ;

classBody
    : OpenBrace classElement* CloseBrace
    ;

classElement
    : Static? Async? Multiply? propertyName OpenParen formalParameterList? CloseParen functionBody
    | Static? propertyName (Assign singleExpression)? SemiColon?
    | SemiColon
    ;

ifStatement
    : If OpenParen expressionSequence CloseParen statement (Else statement)?
    ;

forStatement
    : For OpenParen forInit? SemiColon expressionSequence? SemiColon expressionSequence? CloseParen statement
    | For Await? OpenParen (Var | Let | Const)? assignable (In | Of) expressionSequence CloseParen statement
    ;

forInit
    : variableDeclaration
    | expressionSequence
    ;

whileStatement
    : While OpenParen expressionSequence CloseParen statement
    ;

doStatement
    : Do statement While OpenParen expressionSequence CloseParen
    ;

tryStatement
    : Try block (Catch (OpenParen assignable CloseParen)? block)? (Finally block)?
    ;

switchStatement
    : Switch OpenParen expressionSequence CloseParen OpenBrace caseClause* CloseBrace
    ;

caseClause
    : (Case expressionSequence | Default) Colon (statement | SemiColon)*
    ;

returnStatement
    : Return ({sameLine()}? expressionSequence)?
    ;

breakStatement
    : Break ({sameLine()}? identifier)?
    ;

continueStatement
    : Continue ({sameLine()}? identifier)?
    ;

throwStatement
    : Throw expressionSequence
    ;

functionBody
    : OpenBrace (statement | SemiColon)* CloseBrace
    ;

formalParameterList
    : formalParameter (Comma formalParameter)* Comma?
    ;

formalParameter
    : Ellipsis? assignable (Assign singleExpression)?
    ;

assignable
    : identifier
    | arrayLiteral
    | objectLiteral
    ;

expressionSequence
    : singleExpression (Comma singleExpression)*
    ;

singleExpression
    : Async? Function Multiply? identifier? OpenParen formalParameterList? CloseParen functionBody # FunctionExpression
    | Async? arrowParameters Arrow arrowBody                                           # ArrowFunctionExpression
    | Class identifier? (Extends singleExpression)? classBody                           # ClassExpression
    | singleExpression QuestionMarkDot? OpenBracket expressionSequence CloseBracket     # MemberIndexExpression
    | singleExpression (Dot | QuestionMarkDot) identifierName                           # MemberDotExpression
    | singleExpression QuestionMarkDot? arguments                                       # ArgumentsExpression
    | singleExpression TemplateStringLiteral                                            # TaggedTemplateExpression
    | New singleExpression arguments?                                                   # NewExpression
    | singleExpression {sameLine()}? PlusPlus                                           # PostIncrementExpression
    | singleExpression {sameLine()}? MinusMinus                                         # PostDecreaseExpression
    | Delete singleExpression                                                           # DeleteExpression
    | Void singleExpression                                                             # VoidExpression
    | Typeof singleExpression                                                           # TypeofExpression
    | PlusPlus singleExpression                                                         # PreIncrementExpression
    | MinusMinus singleExpression                                                       # PreDecreaseExpression
    | Plus singleExpression                                                             # UnaryPlusExpression
    | Minus singleExpression                                                            # UnaryMinusExpression
    | BitNot singleExpression                                                           # BitNotExpression
    | Not singleExpression                                                              # NotExpression
    | Await singleExpression                                                            # AwaitExpression
    | <assoc = right> singleExpression Power singleExpression                           # PowerExpression
    | singleExpression (Multiply | Divide | Modulus) singleExpression                    # MultiplicativeExpression
    | singleExpression (Plus | Minus) singleExpression                                  # AdditiveExpression
    | singleExpression NullCoalesce singleExpression                                    # CoalesceExpression
    | singleExpression (LeftShiftArithmetic | RightShiftArithmetic | RightShiftLogical) singleExpression # BitShiftExpression
    | singleExpression (LessThan | MoreThan | LessThanEquals | GreaterThanEquals) singleExpression # RelationalExpression
    | singleExpression Instanceof singleExpression                                      # InstanceofExpression
    | singleExpression In singleExpression                                              # InExpression
    | singleExpression (Equals_ | NotEquals | IdentityEquals | IdentityNotEquals) singleExpression # EqualityExpression
    | singleExpression BitAnd singleExpression                                          # BitAndExpression
    | singleExpression BitXOr singleExpression                                          # BitXOrExpression
    | singleExpression BitOr singleExpression                                           # BitOrExpression
    | singleExpression And singleExpression                                             # LogicalAndExpression
    | singleExpression Or singleExpression                                              # LogicalOrExpression
    | <assoc = right> singleExpression QuestionMark singleExpression Colon singleExpression # TernaryExpression
    | <assoc = right> singleExpression Assign singleExpression                          # AssignmentExpression
    | <assoc = right> singleExpression assignmentOperator singleExpression              # AssignmentOperatorExpression
    | This                                                                              # ThisExpression
    | Super                                                                             # SuperExpression
    | identifier                                                                        # IdentifierExpression
    | literal                                                                           # LiteralExpression
    | arrayLiteral                                                                      # ArrayLiteralExpression
    | objectLiteral                                                                     # ObjectLiteralExpression
    | hashtag                                                                           # HashtagExpression
    | OpenParen expressionSequence CloseParen                                           # ParenthesizedExpression
    ;

arrowParameters
    : identifier
    | OpenParen formalParameterList? CloseParen
    ;

arrowBody
    : functionBody
    | singleExpression
    ;

assignmentOperator
    : MultiplyAssign | DivideAssign | ModulusAssign | PlusAssign | MinusAssign
    | LeftShiftArithmeticAssign | RightShiftArithmeticAssign | RightShiftLogicalAssign
    | BitAndAssign | BitXorAssign | BitOrAssign | PowerAssign | NullishCoalescingAssign
    | AndAssign | OrAssign
    ;

arguments
    : OpenParen (argument (Comma argument)* Comma?)? CloseParen
    ;

argument
    : Ellipsis? singleExpression
    ;

arrayLiteral
    : OpenBracket Comma* (arrayElement (Comma+ arrayElement)*)? Comma* CloseBracket
    ;

arrayElement
    : Ellipsis? singleExpression
    ;

objectLiteral
    : OpenBrace (propertyAssignment (Comma propertyAssignment)* Comma?)? CloseBrace
    ;

propertyAssignment
    : propertyName Colon singleExpression                                                       # PropertyExpressionAssignment
    | OpenBracket singleExpression CloseBracket Colon singleExpression                          # ComputedPropertyExpressionAssignment
    | Async? Multiply? propertyName OpenParen formalParameterList? CloseParen functionBody       # FunctionProperty
    | Ellipsis singleExpression                                                                 # PropertySpread
    | identifier                                                                                # PropertyShorthand
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    ;

hashtag
    : HashMark tagName
    ;

tagName
    : Identifier
    ;

literal
    : NullLiteral
    | BooleanLiteral
    | StringLiteral
    | TemplateStringLiteral
    | RegularExpressionLiteral
    | numericLiteral
    ;

numericLiteral
    : DecimalLiteral
    | HexIntegerLiteral
    | OctalIntegerLiteral
    | BinaryIntegerLiteral
    | BigIntLiteral
    ;

identifierName
    : identifier
    | reservedWord
    ;

identifier
    : Identifier
    | Async
    | Of
    | Let
    | Static
    ;

reservedWord
    : Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void
    | Continue | For | Switch | While | Function | This | Default | If | Throw | Delete | In | Try
    | Class | Extends | Super | Const | Await | NullLiteral | BooleanLiteral
    ;

// ---------------------------------------------------------------------------------------------
// Lexer
// ---------------------------------------------------------------------------------------------

MultiLineComment  : '/*' .*? '*/' -> channel(HIDDEN);
SingleLineComment : '//' ~[\r\n\u2028\u2029]* -> channel(HIDDEN);
RegularExpressionLiteral
    : '/' RegularExpressionFirstChar RegularExpressionChar* {isRegexPossible()}? '/' IdentifierPart*
    ;
HashMark          : '#';
OpenBracket       : '[';
CloseBracket      : ']';
OpenParen         : '(';
CloseParen        : ')';
OpenBrace         : '{';
QuestionMarkDot   : '?.';
CloseBrace        : '}';
SemiColon         : ';';
Comma             : ',';
Assign            : '=';
QuestionMark      : '?';
Colon             : ':';
Ellipsis          : '...';
Dot               : '.';
PlusPlus          : '++';
MinusMinus        : '--';
Plus              : '+';
Minus             : '-';
BitNot            : '~';
Not               : '!';
Multiply          : '*';
Divide            : '/';
Modulus           : '%';
Power             : '**';
NullCoalesce      : '??';
RightShiftArithmetic : '>>';
LeftShiftArithmetic  : '<<';
RightShiftLogical    : '>>>';
LessThan          : '<';
MoreThan          : '>';
LessThanEquals    : '<=';
GreaterThanEquals : '>=';
Equals_           : '==';
NotEquals         : '!=';
IdentityEquals    : '===';
IdentityNotEquals : '!==';
BitAnd            : '&';
BitXOr            : '^';
BitOr             : '|';
And               : '&&';
Or                : '||';
MultiplyAssign    : '*=';
DivideAssign      : '/=';
ModulusAssign     : '%=';
PlusAssign        : '+=';
MinusAssign       : '-=';
LeftShiftArithmeticAssign  : '<<=';
RightShiftArithmeticAssign : '>>=';
RightShiftLogicalAssign    : '>>>=';
BitAndAssign      : '&=';
BitXorAssign      : '^=';
BitOrAssign       : '|=';
PowerAssign       : '**=';
NullishCoalescingAssign : '??=';
AndAssign         : '&&=';
OrAssign          : '||=';
Arrow             : '=>';

NullLiteral       : 'null';
BooleanLiteral    : 'true' | 'false';

DecimalLiteral
    : DecimalIntegerLiteral '.' [0-9_]* ExponentPart?
    | '.' [0-9] [0-9_]* ExponentPart?
    | DecimalIntegerLiteral ExponentPart?
    ;
HexIntegerLiteral    : '0' [xX] [0-9a-fA-F] [0-9a-fA-F_]*;
OctalIntegerLiteral  : '0' [oO] [0-7] [0-7_]*;
BinaryIntegerLiteral : '0' [bB] [01] [01_]*;
BigIntLiteral        : [0-9] [0-9_]* 'n';

Break      : 'break';
Do         : 'do';
Instanceof : 'instanceof';
Typeof     : 'typeof';
Case       : 'case';
Else       : 'else';
New        : 'new';
Var        : 'var';
Catch      : 'catch';
Finally    : 'finally';
Return     : 'return';
Void       : 'void';
Continue   : 'continue';
For        : 'for';
Switch     : 'switch';
While      : 'while';
Function   : 'function';
This       : 'this';
Default    : 'default';
If         : 'if';
Throw      : 'throw';
Delete     : 'delete';
In         : 'in';
Try        : 'try';
Class      : 'class';
Extends    : 'extends';
Super      : 'super';
Const      : 'const';
Let        : 'let';
Static     : 'static';
Async      : 'async';
Await      : 'await';
Of         : 'of';

Identifier : IdentifierStart IdentifierPart*;

StringLiteral
    : '"' DoubleStringCharacter* '"'
    | '\'' SingleStringCharacter* '\''
    ;
/** A string not closed before the end of its line; the parser reports it. */
UnterminatedStringLiteral
    : '"' DoubleStringCharacter*
    | '\'' SingleStringCharacter*
    ;
TemplateStringLiteral : '`' ('\\' . | ~[`\\])* '`';

WhiteSpaces    : [\t\u000B\u000C\u0020\u00A0\uFEFF]+ -> channel(HIDDEN);
LineTerminator : [\r\n\u2028\u2029] -> channel(HIDDEN);

/** Anything else is passed on so that the parser, not the lexer, reports it. */
UnexpectedCharacter : . ;

fragment DoubleStringCharacter : ~["\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment SingleStringCharacter : ~['\\\r\n] | '\\' EscapeSequence | LineContinuation;
fragment EscapeSequence : ~[\r\n] ;
fragment LineContinuation : '\\' [\r\n\u2028\u2029]+;
fragment DecimalIntegerLiteral : '0' | [1-9] [0-9_]*;
fragment ExponentPart : [eE] [+-]? [0-9_]+;
fragment IdentifierPart : IdentifierStart | [0-9\u0300-\u036F\u200C\u200D];
fragment IdentifierStart : [\p{L}] | [$_] | '\\u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F];
fragment RegularExpressionFirstChar : ~[*\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']';
fragment RegularExpressionChar : ~[\r\n\u2028\u2029\\/[] | RegularExpressionBackslashSequence | '[' RegularExpressionClassChar* ']';
fragment RegularExpressionClassChar : ~[\r\n\u2028\u2029\]\\] | RegularExpressionBackslashSequence;
fragment RegularExpressionBackslashSequence : '\\' ~[\r\n\u2028\u2029];
