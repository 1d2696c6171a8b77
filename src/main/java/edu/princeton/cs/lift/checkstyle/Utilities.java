package edu.princeton.cs.lift.checkstyle;

import com.google.common.base.Optional;
import com.puppycrawl.tools.checkstyle.api.DetailAST;
import com.puppycrawl.tools.checkstyle.api.FullIdent;
import com.puppycrawl.tools.checkstyle.api.TokenTypes;
import com.puppycrawl.tools.checkstyle.utils.ScopeUtil;

public class Utilities {

    /**
     * Whether a class is nested inside another class.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} Whether the given AST stores a nested class.
     */
    public static boolean isNestedClass(DetailAST ast) {
        // Only class definitions count, so a nested interface or any other nested type definition
        // returns false.
        if (ast.getType() != TokenTypes.CLASS_DEF) { return false; }
        return !ScopeUtil.isOuterMostType(ast);
    }

    /**
     * Find the last token of the given type in the AST.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @param {int} type - A Checkstyle token type, like TokenTypes.CLASS_DEF.
     * @return {AST} The last occurrence of the token type in the AST, or null.
     */
    public static DetailAST findLastToken(DetailAST ast, int type) {
        DetailAST returnValue = null;
        // Only direct children are scanned, not deeper descendants. Each match overwrites the
        // previous one, so the last matching sibling wins. The result is null when there are no
        // children or no match.
        for (DetailAST x = ast.getFirstChild(); x != null; x = x.getNextSibling()) {
            if (x.getType() == type) { returnValue = x; }
        }
        return returnValue;
    }

    /**
     * Whether a type is the String type.
     * @param {AST} typeAst - An abstract syntax tree representing a type.
     * @return {boolean} Whether the type is String (i.e. String or java.lang.String).
     */
    public static boolean isStringType(DetailAST typeAst) {
        FullIdent type = FullIdent.createFullIdent(typeAst);
        // The whole dotted name is compared, so only these two spellings match and any other
        // qualified name ending in String does not.
        return "String".equals(type.getText()) || "java.lang.String".equals(type.getText());
    }

    /**
     * Whether a variable is a static class-scope variable.
     * @param {AST} ast - An abstract syntax tree representing a variable.
     * @return {boolean} Whether the variable is a static, class-scope variable.
     */
    public static boolean isStaticVariable(DetailAST ast) {
        if (ast.getType() != TokenTypes.VARIABLE_DEF) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isStatic = modifiersAST.findFirstToken(TokenTypes.LITERAL_STATIC) != null;
        boolean isField = !ScopeUtil.isLocalVariableDef(ast);
        // The grandparent is the enclosing type definition, so fields of any type other than a
        // class return false, as do locals through isField.
        boolean isClass = ast.getParent().getParent().getType() == TokenTypes.CLASS_DEF;
        // The result does not depend on final, so static final fields also count here.
        // isStaticFinalVariable narrows this.
        return isStatic && isField && isClass;
    }

    /**
     * Whether a variable is a static final variable.
     * @param {AST} ast - An abstract syntax tree representing a variable.
     * @return {boolean} Whether the variable is a static final variable.
     */
    public static boolean isStaticFinalVariable(DetailAST ast) {
        if (ast.getType() != TokenTypes.VARIABLE_DEF) { return false; }
        // This builds on isStaticVariable, so the same class-field rules apply before final is
        // required.
        boolean isStaticVariable = isStaticVariable(ast);
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isFinal = modifiersAST.findFirstToken(TokenTypes.FINAL) != null;
        return isStaticVariable && isFinal;
    }

    /**
     * Whether a variable is final (and is from an instance scope).
     * @param {AST} ast - An abstract syntax tree representing a variable.
     * @return {boolean} Whether the variable is final, and is defined at instance scope.
     */
    public static boolean isFinalInstanceVariable(DetailAST ast) {
        if (ast.getType() != TokenTypes.VARIABLE_DEF) { return false; }
        // This builds on isInstanceVariable, so only non-static fields of a class can pass.
        boolean isInstanceVariable = isInstanceVariable(ast);
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isFinal = modifiersAST.findFirstToken(TokenTypes.FINAL) != null;
        return isInstanceVariable && isFinal;
    }

    /**
     * Whether a variable is a non-static class-scope variable.
     * @param {AST} ast - An abstract syntax tree representing a variable.
     * @return {boolean} Whether the variable is a non-static, class-scope variable.
     */
    public static boolean isInstanceVariable(DetailAST ast) {
        if (ast.getType() != TokenTypes.VARIABLE_DEF) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isStatic = modifiersAST.findFirstToken(TokenTypes.LITERAL_STATIC) != null;
        boolean isField = !ScopeUtil.isLocalVariableDef(ast);
        // A field in an interface with no static keyword still returns false, because its
        // grandparent is not a class.
        boolean isClass = ast.getParent().getParent().getType() == TokenTypes.CLASS_DEF;
        return !isStatic && isField && isClass;
    }

    /**
     * Whether a method is a static method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a static method.
     */
    public static boolean isStaticMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        // Only an explicit static keyword counts. Constructors are not METHOD_DEF, so both
        // isStaticMethod and isInstanceMethod return false for them.
        boolean isStatic = modifiersAST.findFirstToken(TokenTypes.LITERAL_STATIC) != null;
        return isStatic;
    }

    /**
     * Whether a method is a non-static (instance) method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a non-static (instance) method.
     */
    public static boolean isInstanceMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isStatic = modifiersAST.findFirstToken(TokenTypes.LITERAL_STATIC) != null;
        return !isStatic;
    }

    /**
     * Whether a constructor is public.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Returns true if the method is a public constructor; false otherwise.
     */
    public static boolean isPublicConstructor(DetailAST ast) {
        // Constructors are CTOR_DEF, not METHOD_DEF, which is why isPublicMethod would reject
        // them.
        if (!isConstructor(ast)) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isPublic = modifiersAST.findFirstToken(TokenTypes.LITERAL_PUBLIC) != null;
        return isPublic;
    }

    /**
     * Whether a method is a public method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a public method.
     */
    public static boolean isPublicMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }
        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        // Only an explicit public keyword counts, so interface methods without it return false.
        boolean isPublic = modifiersAST.findFirstToken(TokenTypes.LITERAL_PUBLIC) != null;
        return isPublic;
    }

    /**
     * Whether the given AST stores a constructor.
     * @param {AST} ast - An abstract syntax tree representing a method (or constructor).
     * @return {boolean} true if the method is a constructor; false otherwise.
     */
    public static boolean isConstructor(DetailAST ast) {
        return ast.getType() == TokenTypes.CTOR_DEF;
    }

    /**
     * Whether the given AST is a descendant of an AST representing a specific type.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @param {int} type - The token type of the ancestor to check for.
     * @return {boolean} true if the AST has an ancestor of the given type.
     */
    public static boolean isDescendantOf(DetailAST ast, int type) {
        // The walk starts at ast itself, so a node of the given type counts as its own descendant.
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            if (x.getType() == type) { return true; }
        }
        return false;
    }

    /**
     * Whether the nearest enclosing type definition of the given AST is a class.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the nearest enclosing type definition is a class definition;
     *         false if it is an interface or another kind of type definition, or if there is none.
     */
    public static boolean isInClass(DetailAST ast) {
        // The walk starts at ast itself, so a CLASS_DEF node is inside a class by this test.
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            if (x.getType() == TokenTypes.CLASS_DEF) { return true; }
            if (x.getType() == TokenTypes.INTERFACE_DEF) { return false; }
            // Reaching an annotation or enum definition ends the walk with false, just as an
            // interface does. Only a class reached before any other type definition gives true.
            if (x.getType() == TokenTypes.ANNOTATION_DEF) { return false; }
            if (x.getType() == TokenTypes.ENUM_DEF) { return false; }
        }
        return false;
    }

    /**
     * Whether the nearest enclosing type definition of the given AST is the outer most class.
     * 
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the nearest enclosing type definition is a class definition
     *         that is the outer most type; false otherwise.
     */
    public static boolean isInOuterMostClass(DetailAST ast) {
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            if (x.getType() == TokenTypes.CLASS_DEF) { return ScopeUtil.isOuterMostType(x); }
            if (x.getType() == TokenTypes.INTERFACE_DEF) { return false; }
            // Only the nearest enclosing type decides, so code in a nested class returns false
            // even though an outer class encloses it.
            if (x.getType() == TokenTypes.ANNOTATION_DEF) { return false; }
            if (x.getType() == TokenTypes.ENUM_DEF) { return false; }
        }
        return false;
    }

    /**
     * Whether the given AST is a descendant of a static method definition.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the AST has a static method definition ancestor.
     *         Does *not* return true for AST's inside methods inside anonymous inner classes.
     */
    public static boolean isInStaticMethod(DetailAST ast) {
        // The nearest enclosing method decides, so an outer static method does not count when a
        // non-static method lies between.
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            // We found a method definition, so check if it's static.
            if (x.getType() == TokenTypes.METHOD_DEF) { return isStaticMethod(x); }
        }
        return false;
    }

    /**
     * Whether the given AST is a descendant of a main method definition.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the AST has a main method definition ancestor.
     *         Does *not* return true for AST's inside methods inside anonymous inner classes.
     */
    public static boolean isInMainMethod(DetailAST ast) {
        // Only the nearest enclosing method is tested, so code in a method nested inside main
        // returns false.
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            // We found a method definition, so check if it's main.
            if (x.getType() == TokenTypes.METHOD_DEF) { return isMainMethod(x); }
        }
        return false;
    }

    /**
     * Whether a method is a main method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a main method.
     */
    public static boolean isMainMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }

        // A member's parent is the object block and its grandparent the type definition. Main only
        // counts in a top-level class, so main in a nested class or an interface returns false.
        boolean isOuter = ScopeUtil.isOuterMostType(ast.getParent().getParent());
        boolean isClass = ast.getParent().getParent().getType() == TokenTypes.CLASS_DEF;
        if (!isOuter || !isClass) { return false; }

        DetailAST ident = ast.findFirstToken(TokenTypes.IDENT);
        if (!"main".equals(ident.getText())) { return false; }

        DetailAST modifiersAST = ast.findFirstToken(TokenTypes.MODIFIERS);
        boolean isPublic = modifiersAST.findFirstToken(TokenTypes.LITERAL_PUBLIC) != null;
        boolean isStatic = modifiersAST.findFirstToken(TokenTypes.LITERAL_STATIC) != null;
        if (!isPublic) { return false; }
        if (!isStatic) { return false; }

        // The return type is the first child of TYPE, and only void passes.
        DetailAST type = ast.findFirstToken(TokenTypes.TYPE).getFirstChild();
        if (type.getType() != TokenTypes.LITERAL_VOID) { return false; }

        DetailAST params = ast.findFirstToken(TokenTypes.PARAMETERS);
        // Exactly one parameter is required, so main() or main with extra parameters is rejected.
        if (params.getChildCount() != 1) { return false; }

        DetailAST parameterType = params.getFirstChild().findFirstToken(TokenTypes.TYPE);
        Optional<DetailAST> arrayDecl = Optional.fromNullable(
            parameterType.findFirstToken(TokenTypes.ARRAY_DECLARATOR));
        Optional<DetailAST> varargs = Optional.fromNullable(
            params.getFirstChild().findFirstToken(TokenTypes.ELLIPSIS));
        if (arrayDecl.isPresent()) { // String[]
            // For String[] the element type sits under the array declarator, so that child is what
            // gets compared.
            return isStringType(arrayDecl.get().getFirstChild());
        } else if (varargs.isPresent()) { // String...
            // Varargs has no declarator, so the first child of TYPE is the element type.
            return isStringType(parameterType.getFirstChild());
        }
        return false;
    }

    /**
     * Whether the given AST is a descendant of a hashCode() method definition.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the AST has a hashCode() method definition ancestor.
     *         Does *not* return true for AST's inside methods inside anonymous inner classes.
     */
    public static boolean isInHashCodeMethod(DetailAST ast) {
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            // We found a method definition, so check if it's hashCode().
            if (x.getType() == TokenTypes.METHOD_DEF) { return isHashCodeMethod(x); }
        }
        return false;
    }

    /**
     * Whether a method is a hashCode() method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a hashCode() method.
     */
    public static boolean isHashCodeMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }

        // Only the name and an empty parameter list are checked. The return type and modifiers are
        // ignored.
        DetailAST ident = ast.findFirstToken(TokenTypes.IDENT);
        if (!"hashCode".equals(ident.getText())) { return false; }

        DetailAST params = ast.findFirstToken(TokenTypes.PARAMETERS);
        return params.getChildCount() == 0;
    }

    /**
     * Whether the given AST is a descendant of a toString() method definition.
     * @param {AST} ast - An abstract syntax tree representing some source code.
     * @return {boolean} true if the AST has a toString() method definition ancestor.
     *         Does *not* return true for AST's inside methods inside anonymous inner classes.
     */
    public static boolean isInToStringMethod(DetailAST ast) {
        for (DetailAST x = ast; x != null; x = x.getParent()) {
            // We found a method definition, so check if it's toString().
            if (x.getType() == TokenTypes.METHOD_DEF) { return isToStringMethod(x); }
        }
        return false;
    }

    /**
     * Whether a method is a toString() method.
     * @param {AST} ast - An abstract syntax tree representing a method.
     * @return {boolean} Whether the method is a toString() method.
     */
    public static boolean isToStringMethod(DetailAST ast) {
        if (ast.getType() != TokenTypes.METHOD_DEF) { return false; }

        // Only the name and an empty parameter list are checked, so overloads that take arguments
        // are excluded.
        DetailAST ident = ast.findFirstToken(TokenTypes.IDENT);
        if (!"toString".equals(ident.getText())) { return false; }

        DetailAST params = ast.findFirstToken(TokenTypes.PARAMETERS);
        return params.getChildCount() == 0;
    }
}
