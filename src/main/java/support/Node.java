/*
 * Graph node keyed by its element string, with index and lowlink counters that stay -1 until set.
 * Its codeline text becomes the node's label when printToGraph writes it.
 */
package support;

import java.io.PrintWriter;

public class Node implements Comparable {
	int index;
	int lowlink;
	String element;
	String codeline;
	
	public String getCodeline() {
	    return codeline;
	}
	
	public void setCodeline(String codeline) {
	    this.codeline = codeline;
	}
	
	public String getElement() {
		return element;
	}
	public void setElement(String element) {
		this.element = element;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getLowlink() {
		return lowlink;
	}
	public void setLowlink(int lowlink) {
		this.lowlink = lowlink;
	}
	public Node(String element) {
		this.element = element;
		this.index = -1;
		this.lowlink = -1;
		this.codeline = "";
	}
	@Override
	public String toString() {
		return element;
	}
	
	public String printAll() {
		return "(" + element + "," + index + "," + lowlink + ")";
	}
	
	@Override
	public int compareTo(Object o) {
		// Returns 0 only when o is a Node whose element is equal to this one; every other case
		// returns 1, so no negative result is ever produced.
		if (o.getClass() == this.getClass()) {
			Node x = (Node) o;
			if (x.getElement().equals(this.element)) return 0;
		}
		return 1;
	}

	public void printToGraph(PrintWriter out) {
		String shape;
		// codeline starts as "", so nodes get "box" unless their text begins with "if"; for
		// example, "if (x)" gives shape "diamond".
		if (codeline.startsWith("if")) shape = "diamond";
		else shape = "box";
		out.println("\t\"" + getElement() + "\" [label = \"" + getCodeline() + "\" shape = \"" + shape + "\"];");
		
	}
	
}
