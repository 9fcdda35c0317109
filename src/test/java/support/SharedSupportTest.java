/*
 * Tests the shared Logger and Contexter singletons and the graph classes Node, NodeList and
 * EdgeList. captureOut runs an action with System.out redirected and turns platform line
 * separators into \n, so expected output can be one literal. Because every test sees the same
 * singleton instances, the exception-map and context tests put the state they change back
 * afterwards.
 */
package support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.MathContext;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Logger, Contexter and the graph lists.
 */
class SharedSupportTest {

  private static String captureOut(Runnable action) {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured));
    try {
      action.run();
    } finally {
      System.setOut(out);
    }
    return captured.toString().replace(System.lineSeparator(), "\n");
  }

  @Test
  void loggerPrintsAtOrBelowVerbosityAndArraysOneLinePerElement() {
    Logger logger = Logger.getInstance();
    // At verbosity 2, levels 1 and 2 print and level 3 is dropped. The array form prints one line
    // per element, null included.
    logger.setVerbosity(2);
    String printed = captureOut(() -> {
      logger.log("error", 1);
      logger.log("important", 2);
      logger.log("info", 3);
      logger.log(new Object[] {"x", null}, "arr", 2);
    });
    assertEquals("error\nimportant\n  arr[0] = x.\n  arr[1] = null.\n", printed);
  }

  @Test
  void changeVerbosityUsesTheExceptionMapOrTheDefault() {
    Logger logger = Logger.getInstance();
    // The test expects a name that is in the map to give its mapped level, and an absent name to
    // give 2.
    HashMap<String, Integer> exceptions = new HashMap<String, Integer>();
    exceptions.put("theory", 4);
    logger.setExceptionMap(exceptions);
    try {
      logger.changeVerbosity("theory");
      assertEquals(4, logger.getVerbosity());
      logger.changeVerbosity("support");
      assertEquals(2, logger.getVerbosity());
    } finally {
      // The map is cleared and verbosity restored in finally, because Logger is shared with all
      // other tests.
      logger.setExceptionMap(null);
      logger.restoreVerbosity();
    }
  }

  @Test
  void setContextChangesThePrecisionEveryCallerSeesAndItsConstants() {
    Contexter.getInstance().setContext(new MathContext(3));
    assertEquals(3, Contexter.getInstance().getContext().getPrecision());
    // "1.000" rounded to three digits; zero keeps its three places.
    assertEquals("1.00", Contexter.getInstance().getDecimalOne().toString());
    assertEquals("0.000", Contexter.getInstance().getDecimalZero().toString());
    // Precision goes back to 20, the value the other test classes also set.
    Contexter.getInstance().setContext(new MathContext(20));
  }

  @Test
  void graphListsFindByNameAndRemoveEveryMatchingEdge() {
    NodeList nodes = new NodeList();
    Node a = new Node("a");
    nodes.add(a);
    nodes.add(new Node("b"));
    assertSame(a, nodes.getNodeByName("a"));
    // Node lookup matches the name exactly, so a leading space gives null.
    assertNull(nodes.getNodeByName(" a"));

    EdgeList edges = new EdgeList();
    edges.add(new Edge(" a", "b"));
    edges.add(new Edge("a", "b "));
    edges.add(new Edge("b", "a"));
    // Both a-to-b edges count as from a despite their spaces, unlike the node lookup above. Only b
    // to a counts as into a.
    assertEquals(2, edges.getEdgesFrom(a).size());
    assertEquals(1, edges.getEdgesTo(a).size());
    // Both a-to-b edges are removed whatever their spaces, leaving only b to a.
    edges.removeFromTo("a", "b");
    assertEquals(1, edges.size());
    assertEquals("b", edges.get(0).getFrom());
  }

  @Test
  void nodeWithIfCodelineIsDrawnAsDiamond() {
    Node node = new Node("n1");
    // Each printToGraph call writes one tab-indented DOT node line. This if codeline is drawn as a
    // diamond, and the plain statement below as a box.
    node.setCodeline("if (x > 0)");
    StringWriter text = new StringWriter();
    PrintWriter out = new PrintWriter(text);
    node.printToGraph(out);
    node.setCodeline("x = 1;");
    node.printToGraph(out);
    out.flush();
    assertEquals("\t\"n1\" [label = \"if (x > 0)\" shape = \"diamond\"];\n"
        + "\t\"n1\" [label = \"x = 1;\" shape = \"box\"];\n", text.toString().replace(System.lineSeparator(), "\n"));
  }

}
