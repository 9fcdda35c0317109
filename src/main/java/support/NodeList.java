package support;

import java.util.ArrayList;
import java.util.Iterator;

public class NodeList extends ArrayList<Node> {

	/**
	 * Returns the first node whose element equals name exactly, with no trimming unlike EdgeList.
	 * Returns null if none matches.
	 */
	public Node getNodeByName(String name) {
		Iterator<Node> iter = iterator();
		while (iter.hasNext()) {
			Node n = iter.next();
			if (n.getElement().equals(name)) return n;
		}
		
		return null;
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


}
