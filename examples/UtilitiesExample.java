/*
 * Shows how a check author calls Utilities: parses a Java file with Checkstyle's parser and prints,
 * for each type, method, constructor and variable, what the Utilities calls say of it.
 *
 * java -cp "target/classes:target/dependency/*" examples/UtilitiesExample.java <a Java file>
 */
import com.puppycrawl.tools.checkstyle.JavaParser;
import com.puppycrawl.tools.checkstyle.api.DetailAST;
import com.puppycrawl.tools.checkstyle.api.TokenTypes;
import edu.princeton.cs.lift.checkstyle.Utilities;

import java.io.File;

public class UtilitiesExample {

    public static void main(String[] args) throws Exception {
        // The file path is taken from the first argument, and comment tokens are left out of the
        // tree, so the walk below meets only code nodes.
        print(JavaParser.parseFile(new File(args[0]), JavaParser.Options.WITHOUT_COMMENTS));
    }

    private static void print(DetailAST ast) {
        // The loop covers a node and its following siblings, and the recursive call at the end
        // descends into each one's children, so every node in the tree is visited in source order.
        for (DetailAST x = ast; x != null; x = x.getNextSibling()) {
            DetailAST ident = x.findFirstToken(TokenTypes.IDENT);
            // Nodes without an IDENT child get an empty prefix; the rest start with their line and
            // name, for example "12 count:".
            String name = ident == null ? "" : x.getLineNo() + " " + ident.getText() + ":";
            switch (x.getType()) {
                case TokenTypes.CLASS_DEF:
                case TokenTypes.INTERFACE_DEF:
                case TokenTypes.ENUM_DEF:
                case TokenTypes.ANNOTATION_DEF:
                    // Only the class body's own METHOD_DEF children are searched, and null comes
                    // back when there are none, which the "none" branch below handles.
                    DetailAST lastMethod = Utilities.findLastToken(
                        x.findFirstToken(TokenTypes.OBJBLOCK), TokenTypes.METHOD_DEF);
                    System.out.println(name + " nested class " + Utilities.isNestedClass(x)
                        + ", last method " + (lastMethod == null ? "none"
                            : lastMethod.findFirstToken(TokenTypes.IDENT).getText()));
                    break;
                // Constructors and methods share one case so every predicate's answer can be
                // compared across both kinds of node.
                case TokenTypes.CTOR_DEF:
                case TokenTypes.METHOD_DEF:
                    System.out.println(name + " constructor " + Utilities.isConstructor(x)
                        + ", public constructor " + Utilities.isPublicConstructor(x)
                        + ", static " + Utilities.isStaticMethod(x)
                        + ", instance " + Utilities.isInstanceMethod(x)
                        + ", public " + Utilities.isPublicMethod(x)
                        + ", main " + Utilities.isMainMethod(x)
                        + ", hashCode " + Utilities.isHashCodeMethod(x)
                        + ", toString " + Utilities.isToStringMethod(x));
                    break;
                case TokenTypes.VARIABLE_DEF:
                    // The first child of TYPE is the type node itself, which isStringType
                    // inspects. "In a loop" only looks for an enclosing for statement, so
                    // variables inside while or do loops print false.
                    System.out.println(name + " String " + Utilities.isStringType(
                            x.findFirstToken(TokenTypes.TYPE).getFirstChild())
                        + ", static " + Utilities.isStaticVariable(x)
                        + ", static final " + Utilities.isStaticFinalVariable(x)
                        + ", instance " + Utilities.isInstanceVariable(x)
                        + ", final instance " + Utilities.isFinalInstanceVariable(x)
                        + ", in class " + Utilities.isInClass(x)
                        + ", in outer-most class " + Utilities.isInOuterMostClass(x)
                        + ", in static method " + Utilities.isInStaticMethod(x)
                        + ", in main " + Utilities.isInMainMethod(x)
                        + ", in hashCode " + Utilities.isInHashCodeMethod(x)
                        + ", in toString " + Utilities.isInToStringMethod(x)
                        + ", in a loop " + Utilities.isDescendantOf(x, TokenTypes.LITERAL_FOR));
                    break;
                default:
                    break;
            }
            // Children are printed after their parent, so a class line always comes before the
            // lines of its members.
            print(x.getFirstChild());
        }
    }
}
