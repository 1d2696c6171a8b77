package edu.princeton.cs.lift.checkstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.puppycrawl.tools.checkstyle.JavaParser;
import com.puppycrawl.tools.checkstyle.api.DetailAST;
import com.puppycrawl.tools.checkstyle.api.FileText;
import com.puppycrawl.tools.checkstyle.api.TokenTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Test;

/**
 * Parses small Java sources with Checkstyle's parser and asserts, for each call, the nodes it
 * answers true for, as "name@line".
 */
public class UtilitiesTest {

    private static DetailAST parse(String... lines) throws Exception {
        // The file is never read from disk; FileText only needs it as the name for the supplied
        // lines.
        return JavaParser.parseFileText(new FileText(new File("Test.java"), Arrays.asList(lines)),
            JavaParser.Options.WITHOUT_COMMENTS);
    }

    /**
     * Each node is recorded before its children and then its following siblings, which gives
     * source order for these one-line declarations.
     */
    private static List<String> names(DetailAST root, Predicate<DetailAST> predicate) {
        List<String> names = new ArrayList<>();
        for (DetailAST x = root; x != null; x = x.getNextSibling()) {
            DetailAST ident = x.findFirstToken(TokenTypes.IDENT);
            // Because of the short-circuit &&, the predicate is called only on nodes that have an
            // IDENT child.
            if (ident != null && predicate.test(x)) { names.add(ident.getText() + "@" + x.getLineNo()); }
            names.addAll(names(x.getFirstChild(), predicate));
        }
        return names;
    }

    @Test
    public void variables() throws Exception {
        DetailAST root = parse(
            "class A {",
            "    static int s; static final int sf = 1; int i; final int fi = 2;",
            "    void m() { int local = 0; }",
            "}",
            "interface I { int inInterface = 3; }",
            "enum E { X; static int staticInEnum; int inEnum; }");
        // The local variable in m, the interface constant and both enum fields are all left out.
        assertEquals(Arrays.asList("s@2", "sf@2"), names(root, Utilities::isStaticVariable));
        assertEquals(Arrays.asList("sf@2"), names(root, Utilities::isStaticFinalVariable));
        assertEquals(Arrays.asList("i@2", "fi@2"), names(root, Utilities::isInstanceVariable));
        assertEquals(Arrays.asList("fi@2"), names(root, Utilities::isFinalInstanceVariable));
    }

    @Test
    public void methodsAndConstructors() throws Exception {
        DetailAST root = parse(
            "public class A {",
            "    public A() { }",
            "    A(int x) { }",
            "    public static void main(String[] args) { }",
            "    public int hashCode() { return 0; }",
            "    public String toString() { return \"\"; }",
            "    String toString(int x) { return \"\"; }",
            "    static class Nested { public static void main(String[] args) { } }",
            "}",
            "class B { public static void main(java.lang.String... args) { } }",
            "class C { public void main(String[] args) { } }",
            "class D { public static int main(String[] args) { return 0; } }",
            "class E { public static void main(String[] args, int x) { } }",
            "class F { public static void main(Object[] args) { } }",
            "interface G { public static void main(String[] args) { } }");
        // Only A's main and B's main count; B shows that varargs and a qualified String also
        // qualify. The others are left out for being nested, not static, returning int, taking an
        // extra parameter, taking Object[], or being declared in an interface.
        assertEquals(Arrays.asList("main@4", "main@10"), names(root, Utilities::isMainMethod));
        // Static methods count wherever they are declared, including inside the nested class and
        // the interface.
        assertEquals(Arrays.asList("main@4", "main@8", "main@10", "main@12", "main@13", "main@14", "main@15"),
            names(root, Utilities::isStaticMethod));
        // Constructors are not counted as instance methods, but the non-static main in C is.
        assertEquals(Arrays.asList("hashCode@5", "toString@6", "toString@7", "main@11"),
            names(root, Utilities::isInstanceMethod));
        assertEquals(Arrays.asList("A@2", "A@3"), names(root, Utilities::isConstructor));
        assertEquals(Arrays.asList("A@2"), names(root, Utilities::isPublicConstructor));
        // The public constructor A@2 is not counted here, while the interface method with explicit
        // public is.
        assertEquals(Arrays.asList("main@4", "hashCode@5", "toString@6", "main@8", "main@10", "main@11",
            "main@12", "main@13", "main@14", "main@15"), names(root, Utilities::isPublicMethod));
        assertEquals(Arrays.asList("hashCode@5"), names(root, Utilities::isHashCodeMethod));
        // toString@7, which is not public and takes a parameter, is left out.
        assertEquals(Arrays.asList("toString@6"), names(root, Utilities::isToStringMethod));
    }

    @Test
    public void whereANodeStands() throws Exception {
        DetailAST root = parse(
            "class A {",
            "    int a;",
            "    static void s() { int b; Object r = new Object() { void run() { int c; } }; }",
            "    public static void main(String[] args) { int d; }",
            "    public int hashCode() { int e; return 0; }",
            "    public String toString() { int f; return \"\"; }",
            "    class N { int g; }",
            "}",
            "interface I { int h = 0; class K { int k; } }",
            "enum E { X; int i; }",
            "@interface T { int j = 0; }");
        Predicate<DetailAST> variable = x -> x.getType() == TokenTypes.VARIABLE_DEF;
        // c in the anonymous class counts, as does k in a class nested in an interface. The
        // interface constant h and the fields of the enum and the annotation do not.
        assertEquals(Arrays.asList("a@2", "b@3", "r@3", "c@3", "d@4", "e@5", "f@6", "g@7", "k@9"),
            names(root, variable.and(Utilities::isInClass)));
        // Fields of the inner class N and of K are dropped, but c inside the anonymous class is
        // still counted.
        assertEquals(Arrays.asList("a@2", "b@3", "r@3", "c@3", "d@4", "e@5", "f@6"),
            names(root, variable.and(Utilities::isInOuterMostClass)));
        // c sits inside run, a method of an anonymous class within the static s, and is not
        // counted, so only the nearest enclosing method decides.
        assertEquals(Arrays.asList("b@3", "r@3", "d@4"), names(root, variable.and(Utilities::isInStaticMethod)));
        assertEquals(Arrays.asList("d@4"), names(root, variable.and(Utilities::isInMainMethod)));
        assertEquals(Arrays.asList("e@5"), names(root, variable.and(Utilities::isInHashCodeMethod)));
        assertEquals(Arrays.asList("f@6"), names(root, variable.and(Utilities::isInToStringMethod)));
        // h and k both sit under interface I; k counts even though class K stands between it and
        // the interface.
        assertEquals(Arrays.asList("h@9", "k@9"),
            names(root, variable.and(x -> Utilities.isDescendantOf(x, TokenTypes.INTERFACE_DEF))));
    }

    @Test
    public void typeHelpers() throws Exception {
        DetailAST root = parse(
            "class A {",
            "    String s; java.lang.String t; foo.String u; int v;",
            "    class N { }",
            "    interface J { }",
            "    void m() { class L { } }",
            "}");
        // The nested class N and the local class L count; the top-level A and the nested interface
        // J do not.
        assertEquals(Arrays.asList("N@3", "L@5"), names(root, Utilities::isNestedClass));
        // Plain String and java.lang.String are accepted, while foo.String is rejected.
        assertEquals(Arrays.asList("s@2", "t@2"), names(root, x -> x.getType() == TokenTypes.VARIABLE_DEF
            && Utilities.isStringType(x.findFirstToken(TokenTypes.TYPE).getFirstChild())));
        // root is class A's definition here, so its body holds the members searched below.
        DetailAST objBlock = root.findFirstToken(TokenTypes.OBJBLOCK);
        assertEquals("v", Utilities.findLastToken(objBlock, TokenTypes.VARIABLE_DEF).findFirstToken(TokenTypes.IDENT).getText());
        // N is returned even though the local class L, declared inside m, comes later, so nodes
        // nested inside members are not searched.
        assertEquals("N", Utilities.findLastToken(objBlock, TokenTypes.CLASS_DEF).findFirstToken(TokenTypes.IDENT).getText());
        // The body holds no enum, so null comes back rather than an exception.
        assertNull(Utilities.findLastToken(objBlock, TokenTypes.ENUM_DEF));
    }
}
