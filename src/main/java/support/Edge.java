package support;

/**
 * A directed edge of a graph, held by the names of the nodes it joins (see {@link Node#getElement()}).
 */
public class Edge {
	String from;
	String to;
	
	/**
	 * Both names are stored exactly as passed, spaces included.
	 */
	public Edge(String from, String to) {
		this.from = from;
		this.to = to;
	}
	
	public String getFrom() {
		return from;
	}
	
	public String getTo() {
		return to;
	}
	
}
