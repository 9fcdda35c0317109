/*
 * Holds Edge objects and selects them by endpoint. An edge matches when its from or to string
 * equals the node's element string, with both sides trimmed. getEdgesFrom and getEdgesTo build and
 * return new lists. removeFromTo deletes the matching edges from this list itself.
 */
package support;

import java.util.ArrayList;

public class EdgeList extends ArrayList<Edge> {
	public EdgeList getEdgesFrom(Node v) {
		int mysize = size();
		EdgeList toreturn = new EdgeList();
		for (int i=0;i<mysize;i++) {
			Edge edge = get(i);
			if (edge.getFrom().trim().equals(v.getElement().trim())) toreturn.add(edge);
		}
		return toreturn;
	}
	
	public EdgeList getEdgesTo(Node v) {
		int mysize = size();
		EdgeList toreturn = new EdgeList();
		for (int i=0;i<mysize;i++) {
			Edge edge = get(i);
			if (edge.getTo().trim().equals(v.getElement().trim())) toreturn.add(edge);
		}
		return toreturn;
	}
	
	/** 
	 * Logs the given object to stdout.
	 * 
	 * @param aObject Consists of the message string to be logged.
	 */
	private static void log(Object aObject, int level){
		Logger logger = Logger.getInstance();
		logger.log(String.valueOf(aObject), level);
	}
	
public void removeFromTo(String source, String dest) {
	// Matches are collected first and removed afterwards, since removing from the list during the
	// for-each would throw ConcurrentModificationException.
	ArrayList<Edge> toremove = new ArrayList<Edge>();

	for (Edge e : this) {
		if (e.getFrom().trim().compareTo(source.trim()) == 0 && e.getTo().trim().compareTo(dest.trim()) == 0) {
			toremove.add(e);
		}
	}
	for (Edge e : toremove) {
		remove(e);
	}
}

}
