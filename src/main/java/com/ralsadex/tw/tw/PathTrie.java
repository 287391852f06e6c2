package com.ralsadex.tw.tw;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The {@link PathTrie} can be used to efficiently match strings against a set of patterns. A
 * {@link TWPath} elements are used as the input. The values that can be stored in the trie are of
 * type {@code int}.
 */
public class PathTrie {

    /**
     * Filled by match with the path pieces that matched "*", in path order. It is shared state, so
     * one match overwrites another's results.
     */
    private ArrayList<String> wildcardValues = new ArrayList<String>();
    private TrieNode root;

    public PathTrie() {
        root = new TrieNode();
    }

    /**
     * Adds a pattern to the {@link PathTrie}.
     *
     * <pre>
     * addPattern("/twevent/image/1", 1);
     * addPattern("/twevent/image/*", 2);
     * match(/twevent/image/1) => 1
     * match(/twevent/image/2) => 2
     * </pre>
     *
     * A path segment {@code *} is a wildcard that can be used to substitute for any piece of the actual TWPath parameter.
     * When an API is called which performs a match, any piece the TWPath parameter that lines up with the wildcard substitutes for
     * wildcard.
     *
     * @param pattern the pattern to add into {@link PathTrie}
     * @param value value for the specified pattern
     */
    public void addPattern(String pattern, int value) {
    	String[] ps = TWPath.split(pattern);
    	 TrieNode node = root;
         for( int i = 0; i < ps.length; i++ ) {
             node = node.getOrCreateChild(ps[i]);
         }
         // Adding the same pattern again replaces its value.
         node.setValue(value);
    }

    /**
     * Matches a incoming TWPath against the {@link PathTrie}.
     *
     * @param path the {@link TWPath} to match against the {@link PathTrie}
     * @return -1 if no match in the {@link PathTrie} is found
     */
    public int match(TWPath path){
        String[] ps = path.split();
        wildcardValues.clear();
        TrieNode node = root;
        // At each segment an exact child wins over "*". There is no backtracking. If the exact
        // branch dead-ends deeper down, the wildcard branch is never tried, and the result is -1.
        for( int i = 0; i < ps.length; i++ ) {
            TrieNode tn = node.getChild(ps[i]);
            if( tn == null ) {
                tn = node.getChild("*");
                if( tn != null ) {
                    wildcardValues.add(ps[i]);
                } else {
                    return -1;
                }
            }
            node = tn;
        }

        // A path that stops on a node with no stored value also returns -1. A stored value of -1
        // therefore cannot be told apart from no match.
        return node.getValue();
    }

    /**
     * Position 0 is the first wildcard matched by the latest match call. Throws if there were
     * fewer wildcards.
     */
    public String getWildcardValue(int position) {
        return wildcardValues.get(position);
    }

    private static class TrieNode {

        /**
         * -1 means no pattern ends at this node.
         */
        private int value = -1;

        private HashMap<String, TrieNode> children;

        TrieNode getOrCreateChild(String pathElement) {
            if( children == null ) {
                children = new HashMap<String, TrieNode>();
                TrieNode node = new TrieNode();
                children.put(pathElement, node);
                return node;
            }

            TrieNode node = children.get(pathElement);
            if( node == null ) {
                node = new TrieNode();
                children.put(pathElement, node);
            }
            return node;
        }

        TrieNode getChild(String pathElement) {
            if( children == null )
                return null;
            return children.get(pathElement);
        }

        void setValue(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

    }
}
