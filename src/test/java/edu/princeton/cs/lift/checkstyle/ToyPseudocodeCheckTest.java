/*
 * Runs TOY snippets through a full Checker built from the shipped toy_checks.xml and compares what
 * it reports with expected lists. audit writes the lines to a temporary file, configures the
 * Checker, collects every error event, and turns any exception from a check into a test failure;
 * reports shortens those events to "line key" strings. The number in each expected entry is the
 * line's position in the snippet, counting from 1, not the TOY address that begins the line. The
 * last test ties every public MSG_ constant of ToyPseudocodeCheck to an entry in the messages
 * bundle.
 */
package edu.princeton.cs.lift.checkstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.ConfigurationLoader;
import com.puppycrawl.tools.checkstyle.PropertiesExpander;
import com.puppycrawl.tools.checkstyle.api.AuditEvent;
import com.puppycrawl.tools.checkstyle.api.AuditListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the check the way Checkstyle's command line does: a Checker built from the shipped
 * configuration, auditing a TOY file.
 */
public class ToyPseudocodeCheckTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<AuditEvent> audit(String... lines) throws Exception {
        // A new file on each call means an audit sees only the lines it was given.
        File file = folder.newFile();
        Files.write(file.toPath(), Arrays.asList(lines));
        List<AuditEvent> events = new ArrayList<>();
        Checker checker = new Checker();
        // Module names in the configuration are resolved through this loader, the one that loaded
        // Checker, so the check on the test classpath is found.
        checker.setModuleClassLoader(Checker.class.getClassLoader());
        checker.configure(ConfigurationLoader.loadConfiguration(
            "src/main/resources/toy_checks.xml", new PropertiesExpander(System.getProperties())));
        // Only addError records anything. addException rethrows as an AssertionError, so a crash
        // inside a check fails the test rather than showing up as a shorter report list.
        checker.addListener(new AuditListener() {
            public void auditStarted(AuditEvent event) { }
            public void auditFinished(AuditEvent event) { }
            public void fileStarted(AuditEvent event) { }
            public void fileFinished(AuditEvent event) { }
            public void addError(AuditEvent event) { events.add(event); }
            public void addException(AuditEvent event, Throwable throwable) { throw new AssertionError(throwable); }
        });
        // Events reach the list while process runs, so it is complete once process returns.
        checker.process(Collections.singletonList(file));
        checker.destroy();
        return events;
    }

    /** Each report as "line key", the key without the common "toy.pseudocode." prefix. */
    private List<String> reports(String... lines) throws Exception {
        List<String> reports = new ArrayList<>();
        for (AuditEvent event : audit(lines)) {
            // For example, a report on the second line with key "toy.pseudocode.operator" becomes
            // "2 operator".
            reports.add(event.getLine() + " " + event.getViolation().getKey().replace("toy.pseudocode.", ""));
        }
        return reports;
    }

    @Test
    public void arithmeticAndLogic() throws Exception {
        // The first line draws no report. Each of the next three changes one part of it and draws
        // one report, and the fifth line's two-register comment is accepted while the sixth, with
        // the same comment, gets wrong.format.
        assertEquals(Arrays.asList("2 operator", "3 destination.register", "4 source.register", "6 wrong.format"),
            reports("10: 1CAB   R[C] <- R[A] + R[B]",
                    "11: 2CAB   R[C] <- R[A] + R[B]",
                    "12: 1CAB   R[D] <- R[A] + R[B]",
                    "13: 1CAB   R[C] <- R[A] + R[9]",
                    "14: 1340   R[3] <- R[4]",
                    "15: 3340   R[3] <- R[4]"));
    }

    @Test
    public void loadAddress() throws Exception {
        // The constant 000C on the first line is accepted; the second line's 0D is reported.
        assertEquals(Arrays.asList("2 load.address.constant"),
            reports("10: 7A0C   R[A] <- 000C",
                    "11: 7A0C   R[A] <- 0D"));
    }

    @Test
    public void loadAndStore() throws Exception {
        assertEquals(Arrays.asList("3 memory.address", "6 wrong.format"),
            reports("10: 8A20   R[A] <- M[20]",
                    "11: 9A20   M[20] <- R[A]",
                    "12: 8A20   R[A] <- M[21]",
                    "13: 8AFF   read R[A]",
                    "14: 9AFF   write R[A]",
                    "15: 9AFF   show R[A]"));
    }

    @Test
    public void loadAndStoreIndirect() throws Exception {
        assertEquals(Arrays.asList("3 source.register", "4 destination.register"),
            reports("10: AB01   R[B] <- M[R[1]]",
                    "11: BB01   M[R[1]] <- R[B]",
                    "12: AB01   R[B] <- M[R[2]]",
                    "13: BB01   M[R[1]] <- R[C]"));
    }

    @Test
    public void branches() throws Exception {
        assertEquals(Arrays.asList("2 wrong.format", "4 operator", "5 memory.address"),
            reports("10: C020   goto 20",
                    "11: C120   goto 20",
                    "12: C120   if (R[1] == 0) goto 20",
                    "13: D120   if (R[1] == 0) goto 20",
                    "14: D120   if (R[1] > 0) goto 21"));
    }

    @Test
    public void haltNoopEmptyAndIgnoredLines() throws Exception {
        assertEquals(Arrays.asList("5 halt", "7 noop", "9 noop", "10 empty"),
            reports("program Test",
                    "0E: 1234   anything",
                    "10: E123   anything",
                    "11: 0000   halt",
                    "12: 0000   stop",
                    "13: 1110   no-op",
                    "14: 1110   R[1] <- R[1]",
                    "15: D020   noop",
                    "16: D020",
                    "17: 1234  "));
    }

    @Test
    public void reportsReadAsSentences() throws Exception {
        // getMessage returns the bundle text with the address, instruction, comment and both
        // operators filled in.
        assertEquals("In 11: 2CAB, the comment 'R[C] <- R[A] + R[B]' uses the operator '+' where '-' is expected.",
            audit("11: 2CAB   R[C] <- R[A] + R[B]").get(0).getMessage());
    }

    @Test
    public void everyMessageKeyHasABundleEntry() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("edu.princeton.cs.lift.checkstyle.messages");
        // getFields returns only public fields, and get(null) needs them to be static; the field
        // name serves as the failure message.
        for (Field field : ToyPseudocodeCheck.class.getFields()) {
            if (field.getName().startsWith("MSG_")) {
                assertTrue(field.getName(), bundle.containsKey((String) field.get(null)));
            }
        }
    }
}
