/*
 * Checks a TOY machine-language listing, where each line reads "AA: IIII comment", and verifies
 * that the pseudocode comment after each instruction word describes that instruction.
 * processFiltered passes every line to checkToyComment. That method decodes the address and the
 * instruction word, splits the word into opcode, register and address fields, and routes the line
 * to the no-op check, the empty-comment report, or a checker for its opcode. Each opcode checker
 * trims the comment and tries regular expressions assembled from the shared fragments. It then
 * compares the captured registers, operators and addresses with the decoded fields through small
 * helpers that log a keyed message on mismatch. The capture-group numbers the checkers read depend
 * on how the fragments nest, so a fragment and those indices must change together.
 */
package edu.princeton.cs.lift.checkstyle;

import com.google.common.collect.ImmutableMap;
import com.puppycrawl.tools.checkstyle.api.AbstractFileSetCheck;
import com.puppycrawl.tools.checkstyle.api.FileText;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no per-file state: the fields are constant message keys, pattern fragments and the
 * operator map, so each line is checked on its own.
 */
public class ToyPseudocodeCheck extends AbstractFileSetCheck {

    /**
     * Message keys passed to log, together with the canonical instruction, the comment and, for
     * mismatches, the written and the expected values.
     */
    public static final String MSG_ARITHMETIC_OPERATOR = "toy.pseudocode.operator";
    public static final String MSG_DESTINATION_REGISTER = "toy.pseudocode.destination.register";
    public static final String MSG_SOURCE_REGISTER = "toy.pseudocode.source.register";
    public static final String MSG_WRONG_FORMAT = "toy.pseudocode.wrong.format";
    public static final String MSG_WRONG_FORMAT_LOW_MEMORY = "toy.pseudocode.wrong.format.low.memory";
    public static final String MSG_MEMORY_ADDRESS = "toy.pseudocode.memory.address";
    public static final String MSG_LOAD_ADDRESS_CONSTANT = "toy.pseudocode.load.address.constant";
    public static final String MSG_CONSTANT = "toy.pseudocode.constant";
    public static final String MSG_CONSTANT_XTOY = "toy.pseudocode.constant.xtoy";
    public static final String MSG_NOOP = "toy.pseudocode.noop";
    public static final String MSG_HALT = "toy.pseudocode.halt";
    public static final String MSG_EMPTY_COMMENT = "toy.pseudocode.empty";

    /**
     * One hex digit in either case; the register and address comparisons later also ignore case.
     */
    private final String HEX = "[0-9A-Fa-f]";
    /**
     * Memory reference such as M[3F] or mem[3f]; it adds three capture groups, and the two-digit
     * address is the third.
     */
    private final String MEMORY = "((M|mem)\\[(" + HEX + HEX + ")\\])";
    /**
     * Register reference such as R[A] or reg[a]; it adds three capture groups with the digit last,
     * which is why a pattern of START followed by REGISTER reads the register digit from group 4.
     */
    private final String REGISTER = "((R|reg)\\[(" + HEX + ")\\])";
    /**
     * Indirect reference such as M[R[3]]; it adds six groups with the register digit last, so
     * after START, REGISTER and GETS that digit lands in group 11.
     */
    private final String MEMORY_INDIRECT = "((M|mem)\\[" + "(" + REGISTER + ")\\])";
    private final String WHITESPACE = "\\s*";
    /**
     * Assignment arrow, either "<-" or "="; one capture group.
     */
    private final String GETS = "(<\\-|=)";
    /**
     * Operator symbols captured for comparison with the operators map; a symbol the map doesn't
     * hold for the opcode is logged by checkOperator.
     */
    private final String ARITHMETIC_OPERATOR = "(\\^|\\+|\\-|\\&|<<|>>|>>>|\\*)";
    /**
     * The pattern admits several comparisons, but checkOperator then requires exactly "==" for
     * opcode C and ">" for opcode D.
     */
    private final String COMPARISON_OPERATOR = "(>|==|=|>=|<=|<|!=)";
    private final String MINUS_SIGN = "\\-";
    private final String ZERO = "0";
    /**
     * Keywords, in any case, that a comment on a load from address FF must contain; STDOUT plays
     * the same role for a store to FF.
     */
    private final String STDIN = "((?i)stdin|(?i)read|(?i)load)";
    private final String STDOUT = "((?i)stdout|(?i)write|(?i)store|(?i)print)";
    private final String IF_KEYWORD = "((?i)if)";
    private final String NOOP = "((?i)noop|(?i)no\\-op)";
    private final String HALT_KEYWORD = "((?i)halt)";
    /**
     * Jump wording: "goto" or "go to" in any case, or pc/PC followed by "=" or "<-"; one capture
     * group.
     */
    private final String GOTO_KEYWORD = "(pc\\s*" + "=" + "|" + "PC\\s*" + "=" + "|" + 
                                 "(?i)goto" + "|" + "(?i)go to" + "|" +
                                 "pc\\s*<-" + "|" + "PC\\s*<-" + ")";
    private final String CONSTANT_KEYWORD = "((?i)constant|)";
    /**
     * Every pattern is wrapped in START and END, so group 1 is the recognised form and any
     * trailing text after it is accepted.
     */
    private final String START = "^(";
    private final String END = ").*$";

    /**
     * Expected operator per opcode: 1 to 6 for arithmetic and logic, 12 and 13 (C and D) for
     * branches. Callers pass only these opcodes.
     */
    private Map<Integer, String> operators = ImmutableMap.<Integer, String>builder()
        .put(1, "+")
        .put(2, "-").put(3, "&").put(4, "^")
        .put(5, "<<").put(6, ">>")
        .put(12, "==").put(13, ">")
        .build();

    /**
     * Parses hex text; callers pass two or four digits, so the 0xFFFF mask leaves those values as
     * parsed.
     */
    private static int fromHex(String s) {
        return (Integer.parseInt(s, 16) & 0xFFFF);
    }

    @Override
    protected void processFiltered(File file, FileText fileText) {
        // The 1-based line number comes from the loop index, and every violation is reported at
        // column 0.
        for (int i=0; i<fileText.size(); ++i) {
            String line = fileText.get(i);

            int lineNo = i + 1;
            int columnNo = 0;
            ToyLine statement = new ToyLine(line, lineNo, columnNo);

            checkToyComment(statement);
        }
    }

    /**
     * Lines that don't begin, after optional whitespace, with two hex digits, a colon and four hex
     * digits produce no report at all.
     */
    private void checkToyComment(ToyLine statement) {
        // 1: memory address in base-16
        // 2: machine code in base-16
        // 3: comment
        String regexp = "^" + WHITESPACE + "(" + HEX + "{2}):" + WHITESPACE +
                        "(" + HEX + "{4})" + "(.*$)";
        Pattern pattern = Pattern.compile(regexp);
        String line = statement.getText();
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            int address = fromHex(matcher.group(1));
            int inst = fromHex(matcher.group(2));
            // Canonical upper-case form used in every message, so "1a: 1a23" is reported as "1A:
            // 1A23".
            String instruction = String.format("%02X:", address) + " " +
                                  String.format("%04X", inst);
            String comment = matcher.group(3);

            // Example: 1A23 gives op 1, d A, s 2, t 3 and addr 23; addr overlaps s and t.
            // Addresses 00 through 0E are skipped below, and 0F onward is checked.
            int op = inst >> 12 & 0xF;
            int d = inst >> 8 & 0xF;
            int s = inst >> 4 & 0xF;
            int t = inst >> 0 & 0xF;
            int addr = inst >> 0 & 0xFF;

            // skip the first addresses of memory
            if (address >= 0 && address < 0x000F) return;

            // noop is its own special case
            if (isNoop(op, d, s, t, addr)) {
                // This test runs before the empty-comment test, so a no-op with a blank comment
                // gets the no-op message, not the empty one.
                checkNoopComment(statement, comment, instruction);
                return;
            }

            // handle edge cases of empty comment field
            if (isEmptyComment(comment)) {
                // Reached only for words that are not no-ops, so every such instruction needs some
                // comment text.
                reportEmptyComment(statement, instruction);
                return;
            }

            // now we know there's something in the comment apart from whitespace
            switch(op) {
                // Opcode 0 is checked only when the whole word is 0000; any other 0xxx word passes
                // silently.
                case 0: // halt
                    checkHaltComment(statement, comment, instruction, op, d, s, t);
                    break;
                case 1:
                case 2:
                case 3:
                case 4: // binary arithmetic/logical ops
                case 5:
                case 6:
                    checkArithmeticLogicComment(statement, comment, instruction, op, d, s, t);
                    break;
                case 7: // load address (immediate)
                    checkLoadAddressComment(statement, comment, instruction, op, d, addr);
                    break;
                case 8: // load
                case 9: // store
                    checkLoadStoreComment(statement, comment, instruction, op, d, addr);
                    break;
                case 0xA: // load indirect
                case 0xB: // store indirect
                    checkLoadStoreIndirectComment(statement, comment, instruction, op, d, t);
                    break;
                case 0xC: // branch
                case 0xD: // branch positive
                    checkBranchComment(statement, comment, instruction, op, d, addr);
                    break;
                // Opcodes E and F get no comment check.
                default:
                    break;
            }
        }
    }

    private void checkConstantComment(ToyLine statement, String comment, String instruction, int inst) {
        // strip off whitespace
        comment = comment.trim();

        // convert the Java int inst into short regardless of how it's printed
        // so that conversions consistently turn it into a negative Java int.
        short instShort = (short)inst;

        // hex string of instruction
        String instStringHex = String.format("%X", inst);

        // decimal string of instruction
        String instStringDecimal = String.format("%d", instShort);

        // binary string of instruction
        String instStringBinary = Integer.toBinaryString(inst);

        // binary string, padded and grouped into nibbles
        String instStringBinary16 = String.format("%16s", Integer.toBinaryString(instShort)).replace(" ", "0");
        instStringBinary16 = instStringBinary16.substring(instStringBinary16.length() - 16); // keep only the low 16 bits
        instStringBinary16 = instStringBinary16.substring(0, 4) + " " + instStringBinary16.substring(4, 8) + " " + instStringBinary16.substring(8, 12) + " " + instStringBinary16.substring(12, 16);

        // hex string of instruction, padded
        String instString4 = String.format("%04X", inst);

        String regexp1 = START + "\\([01]{4} " + "[01]{4} " + "[01]{4} " + "[01]{4},\\s+-?[0-9]*\\)" + END;
        Pattern pattern1 = Pattern.compile(regexp1);
        Matcher matcher1 = pattern1.matcher(comment);
        if (matcher1.find()) {
            String shortComment = matcher1.group(1);
            // Canonicalize comment by making tokens separated by single space on each line.
            String normalizedComment = shortComment.replaceAll("\\s+", " ");
            if (!normalizedComment.equals("(" + instStringBinary16 + ", " + instStringDecimal + ")")) {
                log(statement.getLineNo(), statement.getColumnNo(), MSG_CONSTANT_XTOY, instruction, comment, "(" + instStringBinary16 + ", " + instStringDecimal + ")");
            }
            return;
        } else {
            String regexp2 = START + CONSTANT_KEYWORD + "\\s*((0x)?[0-9A-F]+|-?[0-9]+|(0b)?[01]+)\\s*" + END;
            Pattern pattern2 = Pattern.compile(regexp2);
            Matcher matcher2 = pattern2.matcher(comment);
            if (matcher2.find()) {
                String constant = matcher2.group(3);
                if (!constant.matches("(0x)?0*" + instStringHex) && !constant.matches("(0b)?0*" + instStringBinary) && !constant.matches(instStringDecimal)) {
                    log(statement.getLineNo(), statement.getColumnNo(), MSG_CONSTANT, instruction, comment, constant, instString4, instStringDecimal);
                }
            } else {
                reportCommentIsInWrongFormatLowMemory(statement, instruction, comment);
            }
        }
    }

    /**
     * Accepts a trimmed comment that starts with "noop" or "no-op" in any case; anything may
     * follow the keyword.
     */
    private void checkNoopComment(ToyLine statement, String comment, String instruction) {
        comment = comment.trim();
        String regexp = START + NOOP + END;
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(comment);

        if (!matcher.find()) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_NOOP, instruction, comment);
            return;
        }
    }

    private void checkHaltComment(ToyLine statement, String comment, String instruction, int op, int d, int s, int t) {
        // To be a halt, the whole instruction must equal 0000
        if (d != 0 || s != 0 || t != 0) {
            return;
        }

        // The comment must begin with "halt" in any case, e.g. "Halt" or "HALT program".
        comment = comment.trim();
        String regexp = START + HALT_KEYWORD + END;
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(comment);

        if (!matcher.find()) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_HALT, instruction, comment);
            return;
        }
    }

    /**
     * Tries the full three-register form first, then simplified forms that are valid only when a
     * zero register makes an operand redundant. The first branch whose field condition and pattern
     * both hold wins, and anything else is a format error.
     */
    private void checkArithmeticLogicComment(ToyLine statement, String comment, String instruction, int op, int d, int s, int t) {
        comment = comment.trim();
        // The alternation sits inside group 1, so this matches "R[d] <- 0" or a comment that
        // starts with "00" or "0000".
        String regexp0 = START + REGISTER + WHITESPACE + GETS + WHITESPACE + ZERO + "|" + "00|0000" + END;
        String regexp1 = START + REGISTER + WHITESPACE + GETS + WHITESPACE + REGISTER + END;
        // Negation form "R[d] <- -R[t]"; the minus sign adds no group, so the digits are in groups
        // 4 and 8.
        String regexp2 = START + REGISTER + WHITESPACE + GETS + WHITESPACE + MINUS_SIGN + WHITESPACE + REGISTER + END;
        // Full form "R[d] <- R[s] op R[t]": digits in groups 4, 8 and 12, operator in group 9.
        String regexp3 = START + REGISTER + WHITESPACE + GETS + WHITESPACE + REGISTER + WHITESPACE + ARITHMETIC_OPERATOR + WHITESPACE + REGISTER + END;
        Pattern pattern0 = Pattern.compile(regexp0);
        Matcher matcher0 = pattern0.matcher(comment);
        Pattern pattern1 = Pattern.compile(regexp1);
        Matcher matcher1 = pattern1.matcher(comment);
        Pattern pattern2 = Pattern.compile(regexp2);
        Matcher matcher2 = pattern2.matcher(comment);
        Pattern pattern3 = Pattern.compile(regexp3);
        Matcher matcher3 = pattern3.matcher(comment);

        // Example: 1A23 with "R[A] <- R[2] + R[3]" passes all four checks; writing "-" there logs
        // an operator mismatch against "+".
        if (matcher3.find()) {
            String shortComment = matcher3.group(1);
            String dComment = matcher3.group(4);
            String sComment = matcher3.group(8);
            String opComment = matcher3.group(9);
            String tComment = matcher3.group(12);

            checkOperator(statement, instruction, shortComment, op, opComment);
            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, s, sComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else if (s == 0 && t == 0 && matcher0.find()) {
            String shortComment = matcher0.group(1);
            String dComment = matcher0.group(4);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            return;
        } else if (s == 0 && (op == 5 || op == 6) && matcher0.find()) {  // shift 0 by 0 bits
            String shortComment = matcher0.group(1);
            String dComment = matcher0.group(4);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            return;
        } else if ((s == 0 || t == 0) && op == 3 && matcher0.find()) {  // and with 0
            String shortComment = matcher0.group(1);
            String dComment = matcher0.group(4);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            return;
        } else if (t == 0 &&
                op != 3 &&
                matcher1.find()) {
            // t is R[0], so for every op except AND the result equals R[s]; e.g. 2A30 may read
            // "R[A] <- R[3]", with group 8 compared against s.
            String shortComment = matcher1.group(1);
            String dComment = matcher1.group(4);
            String sComment = matcher1.group(8);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, s, sComment);
        } else if (s == 0 &&
                (op == 1 || op == 4) &&
                matcher1.find()) {
            // s is R[0], and only add and xor leave R[t] unchanged, so 1A03 may read "R[A] <-
            // R[3]"; the digit in group 8 is compared against t.
            String shortComment = matcher1.group(1);
            String dComment = matcher1.group(4);
            String tComment = matcher1.group(8);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else if (s == t &&
                op == 3 &&
                matcher1.find()) {
            // R[s] & R[s] equals R[s], so 3A44 may read "R[A] <- R[4]".
            String shortComment = matcher1.group(1);
            String dComment = matcher1.group(4);
            String tComment = matcher1.group(8);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else if (s == 0 &&
                op == 2 &&
                matcher2.find()) {
            // 0 - R[t] is negation, so 2A05 may read "R[A] <- -R[5]".
            String shortComment = matcher2.group(1);
            String dComment = matcher2.group(4);
            String tComment = matcher2.group(8);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else {
            // Also reached when a simplified form is written but the fields don't permit it, e.g.
            // "R[A] <- R[2]" for 1A23.
            reportCommentIsInWrongFormat(statement, instruction, comment);
        }
    }

    /**
     * Expects "R[d] <- k" with one to four hex digits: register digit in group 4, constant in
     * group 6. For example, 7A05 passes with "R[A] <- 5" or "R[A] <- 0005".
     */
    private void checkLoadAddressComment(ToyLine statement, String comment, String instruction, int op, int d, int addr) {
        comment = comment.trim();
        String regexp = START + WHITESPACE + REGISTER + WHITESPACE + GETS +
                        WHITESPACE + "(" + HEX + "{1,4})" + END;
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(comment);
        if (matcher.find()) {
            String shortComment = matcher.group(1);
            String dComment = matcher.group(4);
            String addrComment = matcher.group(6);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkLoadAddressConstant(statement, instruction, shortComment, addr, addrComment);
        } else {
            reportCommentIsInWrongFormat(statement, instruction, comment);
            return;
        }
    }

    private void checkLoadStoreComment(ToyLine statement, String comment, String instruction, int op, int d, int addr) {
        comment = comment.trim();
        String regexp1 = START + WHITESPACE + REGISTER + WHITESPACE +
                         GETS + WHITESPACE + MEMORY + END;
        String regexp2 = START + WHITESPACE + MEMORY + WHITESPACE + GETS +
                         WHITESPACE + REGISTER + END;
        // Any text followed by the first register reference (the lazy prefix stops at the first
        // one); used only for the FF forms, with the digit in group 4.
        String regexp3 = START + ".*?" + REGISTER + END;
        Pattern pattern1 = Pattern.compile(regexp1);
        Matcher matcher1 = pattern1.matcher(comment);
        Pattern pattern2 = Pattern.compile(regexp2);
        Matcher matcher2 = pattern2.matcher(comment);
        Pattern pattern3 = Pattern.compile(regexp3);
        Matcher matcher3 = pattern3.matcher(comment);

        // Opcode 8 must read "R[d] <- M[aa]" and opcode 9 "M[aa] <- R[d]"; each direction is
        // accepted only for its own opcode, so a reversed arrow is a format error.
        if (op == 8 &&
            matcher1.find()) {
            String shortComment = matcher1.group(1);
            String dComment = matcher1.group(4);
            String addrComment = matcher1.group(8);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkMemoryAddress(statement, instruction, shortComment, addr, addrComment);
        } else if (op == 9 && matcher2.find()) {
            String shortComment = matcher2.group(1);
            String addrComment = matcher2.group(4);
            String dComment = matcher2.group(8);

            checkMemoryAddress(statement, instruction, shortComment, addr, addrComment);
            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
        } else if (op == 8 && addr == 0xFF && matcher3.find()) {
            String shortComment = matcher3.group(1);
            String dComment = matcher3.group(4);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);

            // The keyword is searched for in the whole comment, before or after the register, in
            // any case.
            if (!comment.matches(".*" + STDIN + ".*")) {
                reportCommentIsInWrongFormat(statement, instruction, comment);
            }
        } else if (op == 9 && addr == 0xFF && matcher3.find()) {
            // A store to FF needs a write keyword instead, e.g. "print R[3]" for 93FF.
            String shortComment = matcher3.group(1);
            String dComment = matcher3.group(4);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);

            if (!comment.matches(".*" + STDOUT + ".*")) {
                reportCommentIsInWrongFormat(statement, instruction, comment);
            }
        } else {
            reportCommentIsInWrongFormat(statement, instruction, comment);
        }
    }

    /**
     * Load indirect reads "R[d] <- M[R[t]]" and store indirect reads "M[R[t]] <- R[d]"; the s
     * field is not compared. Example: A302 as "R[3] <- M[R[2]]".
     */
    private void checkLoadStoreIndirectComment(ToyLine statement, String comment, String instruction, int op, int d, int t) {
        comment = comment.trim();
        String regexp1 = START + WHITESPACE + REGISTER + WHITESPACE +
                         GETS + WHITESPACE + MEMORY_INDIRECT + END;
        String regexp2 = START + WHITESPACE + MEMORY_INDIRECT + WHITESPACE + GETS +
                         WHITESPACE + REGISTER + END;
        Pattern pattern1 = Pattern.compile(regexp1);
        Matcher matcher1 = pattern1.matcher(comment);
        Pattern pattern2 = Pattern.compile(regexp2);
        Matcher matcher2 = pattern2.matcher(comment);

        if (op == 0xA && // load
            matcher1.find()) {
            String shortComment = matcher1.group(1);
            String dComment = matcher1.group(4);
            String tComment = matcher1.group(11);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else if (op == 0xB && // store
            matcher2.find()) {
            String shortComment = matcher2.group(1);
            // In the store form the indirect register comes first, in group 7, and the stored
            // register is in group 11.
            String tComment = matcher2.group(7);
            String dComment = matcher2.group(11);

            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkSourceRegister(statement, instruction, shortComment, t, tComment);
        } else {
            reportCommentIsInWrongFormat(statement, instruction, comment);
        }
    }

    private void checkBranchComment(ToyLine statement, String comment, String instruction, int op, int d, int addr) {
        comment = comment.trim();
        // Unconditional form: a jump keyword followed by a two-digit target in group 3.
        String regexp1 = START + WHITESPACE + GOTO_KEYWORD + WHITESPACE + "(" + HEX + HEX + ")" + END;
        // Conditional form "if (R[d] op 0) goto aa": register digit in group 5, comparison in
        // group 6, target in group 8.
        String regexp2 = START + WHITESPACE + IF_KEYWORD + WHITESPACE + "\\(" + WHITESPACE + REGISTER + WHITESPACE +
            COMPARISON_OPERATOR + WHITESPACE + ZERO + WHITESPACE + "\\)" + WHITESPACE + GOTO_KEYWORD + WHITESPACE +
            "(" + HEX + HEX + ")" + END;
        Pattern pattern1 = Pattern.compile(regexp1);
        Matcher matcher1 = pattern1.matcher(comment);
        Pattern pattern2 = Pattern.compile(regexp2);
        Matcher matcher2 = pattern2.matcher(comment);

        // The unconditional form is accepted only for branch-zero on R[0], e.g. C010 as "goto 10".
        // Branch-positive on R[0] never gets here because isNoop catches it.
        if (d == 0 && op == 0xC && matcher1.find()) {
            String shortComment = matcher1.group(1);
            String addrComment = matcher1.group(3);

            checkMemoryAddress(statement, instruction, shortComment, addr, addrComment);

        } else if (matcher2.find()) {
            // For C312 the comment must be "if (R[3] == 0) goto 12"; for D312 the operator must be
            // ">".
            String shortComment = matcher2.group(1);
            String dComment = matcher2.group(5);
            String opComment = matcher2.group(6);
            String addrComment = matcher2.group(8);

            checkOperator(statement, instruction, shortComment, op, opComment);
            checkDestinationRegister(statement, instruction, shortComment, d, dComment);
            checkMemoryAddress(statement, instruction, shortComment, addr, addrComment);
        } else {
            reportCommentIsInWrongFormat(statement, instruction, comment);
        }
    }

    /**
     * Exact, case-sensitive string comparison, so "=" written for "==" is logged, with the
     * expected symbol as the last message argument.
     */
    private void checkOperator(ToyLine statement, String instruction, String comment, int op, String opComment) {
        if (!operators.get(op).equals(opComment)) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_ARITHMETIC_OPERATOR, instruction, comment, opComment, operators.get(op));
        }
    }

    private void reportCommentIsInWrongFormatLowMemory(ToyLine statement, String instruction, String comment) {
        log(statement.getLineNo(), statement.getColumnNo(), MSG_WRONG_FORMAT_LOW_MEMORY, instruction, comment);
    }

    /**
     * Every unmatched shape ends here; each caller has already trimmed the comment it passes.
     */
    private void reportCommentIsInWrongFormat(ToyLine statement, String instruction, String comment) {
        log(statement.getLineNo(), statement.getColumnNo(), MSG_WRONG_FORMAT, instruction, comment);
    }

    /**
     * The field is rendered as one upper-case hex digit and compared ignoring case, so d = 10
     * accepts "A" or "a".
     */
    private void checkDestinationRegister(ToyLine statement, String instruction, String comment, int d, String dComment) {
        String destinationRegister = String.format("%01X", d);
        if (!destinationRegister.equalsIgnoreCase(dComment)) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_DESTINATION_REGISTER, instruction, comment, dComment, destinationRegister);
        }
    }

    /**
     * Used for both the s and t fields, rendered and compared the same way as the destination.
     */
    private void checkSourceRegister(ToyLine statement, String instruction, String comment, int s, String sComment) {
        String sourceRegister = String.format("%01X", s);
        if (!sourceRegister.equalsIgnoreCase(sComment)) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_SOURCE_REGISTER, instruction, comment, sComment, sourceRegister);
        }
    }

    /**
     * The address is compared as two hex digits, so addr 0x0A must be written "0A" or "0a".
     */
    private void checkMemoryAddress(ToyLine statement, String instruction, String comment, int addr, String addrComment) {
        String addrString = String.format("%02X", addr);
        if (!addrString.equalsIgnoreCase(addrComment)) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_MEMORY_ADDRESS, instruction, comment, addrComment, addrString);
        }
    }

    /**
     * addr is at most FF, so the one- and two-digit forms coincide from 10 upward. For example,
     * addr 0x05 accepts "5", "05", "005" or "0005", and a mismatch reports the four-digit form.
     */
    private void checkLoadAddressConstant(ToyLine statement, String instruction, String comment, int addr, String addrComment) {
        // allow for addresses represented in more than one base-16 digits
        String addrString1 = String.format("%01X", addr);
        String addrString2 = String.format("%02X", addr);
        String addrString3 = String.format("%03X", addr);
        String addrString4 = String.format("%04X", addr);

        if (!addrString1.equalsIgnoreCase(addrComment) &&
            !addrString2.equalsIgnoreCase(addrComment) &&
            !addrString3.equalsIgnoreCase(addrComment) &&
            !addrString4.equalsIgnoreCase(addrComment)) {
            log(statement.getLineNo(), statement.getColumnNo(), MSG_LOAD_ADDRESS_CONSTANT, instruction, comment, addrComment, addrString4);
        }
    }

    /**
     * Only the canonical instruction is passed, since there is no comment text to quote.
     */
    private void reportEmptyComment(ToyLine statement, String instruction) {
        log(statement.getLineNo(), statement.getColumnNo(), MSG_EMPTY_COMMENT, instruction);
    }

    /**
     * Words caught here get only the no-op comment check. The tests run in order and the first
     * true one returns; for example, 1330 (R[3] + R[0] into R[3]) and 7005 (a write to R[0]) both
     * count.
     */
    private boolean isNoop(int op, int d, int s, int t, int addr) {
        if (op == 1 && d == s && t == 0) { //destination = destination + 0
            return true;
        }

        if (op == 1 && s == 0 && d == t) { //destination = 0 + destination
            return true;
        }

        if (op == 2 && s == d && t == 0) { //destination = destination - 0
            return true;
        }

        if (op == 3 && s == d && s == t) { // destination = destination & destination
            return true;
        }

        if (op == 5 && s == d && t == 0) { // destination = destination << 0
            return true;
        }

        if (op == 6 && s == d && t == 0) { // destination = destination >> 0
            return true;
        }

        if (op == 0xD && d == 0x0) { // branch positive on R0 never jumps
            return true;
        }

        // Opcodes 1 to 8 and A write R[d], so with d = 0 they change nothing. Stores (9, B) and
        // branch-zero (C) are not in this range.
        if (d == 0x0 &&
                (op >= 0x1 && op <= 0x8
                        || op == 0xA)) { // writing to R0 has no effect
            return true;
        }

        return false;
    }

    /**
     * A comment of only whitespace counts as empty, as does a line that ends right after the four
     * hex digits, which leaves group 3 empty.
     */
    private boolean isEmptyComment(String comment) {
        return comment.trim().length() == 0;
    }

}
