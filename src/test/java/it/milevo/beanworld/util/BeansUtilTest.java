/*
 * Resolves paths on a small bean with BeansUtil.resolveValueIW: getters, is-getters and Hashtable
 * keys, with '.' or '/' as separators. A missing property, or a step that yields null, must throw
 * IWException.
 */
package it.milevo.beanworld.util;

import static org.junit.Assert.*;

import it.milevo.util.IWException;

import java.util.Hashtable;

import org.junit.Test;

public class BeansUtilTest {

	public static class Node {
		/**
		 * A new table on every call, holding only the key "user".
		 */
		public Hashtable getHomes() {
			Hashtable h = new Hashtable();
			h.put("user", "U1");
			return h;
		}

		public Node getChild() {
			return new Node();
		}

		public boolean isReady() {
			return true;
		}
	}

	@Test
	public void resolvesGettersAndDictionaryKeys() throws Exception {
		Node root = new Node();
		// child yields a Node, homes its Hashtable, and user is looked up as a key of that table.
		assertEquals("U1", BeansUtil.resolveValueIW(root, "child.homes.user"));
		// A leading slash and slashes between steps give the same result as dots.
		assertEquals("U1", BeansUtil.resolveValueIW(root, "/child/homes/user"));
		// An is-getter is resolved too, and its boolean comes back boxed.
		assertEquals(Boolean.TRUE, BeansUtil.resolveValueIW(root, "child.ready"));
		// An empty path returns the root object itself.
		assertSame(root, BeansUtil.resolveValueIW(root, ""));
	}

	@Test
	public void missingPropertyOrNullStepThrows() {
		// "child.nothing" names no getter; in "homes.none.x" the key "none" is missing, so the
		// step ".x" would run on null.
		for (String path : new String[] { "child.nothing", "homes.none.x" }) {
			try {
				BeansUtil.resolveValueIW(new Node(), path);
				fail(path);
			} catch (IWException expected) {
			}
		}
	}
}
