package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
	// Every server answer is read through these path rules; a blank path reads the node's own text,
	// which is null for an element with children and "" for an empty one (the stub server's data rests on it).
	@Test
	public void pathRulesOfAServerAnswer() {
		XmlNode root = XmlParser.parse(("<ROOT><LIST>"
				+ "<CELL SIZE=\"HALF\"><TITLE>first</TITLE></CELL>"
				+ "<CELL><TITLE>second</TITLE><TYPE/></CELL>"
				+ "</LIST></ROOT>").getBytes(StandardCharsets.UTF_8));
		assertEquals(2, root.getPathNode("LIST/CELL").length);
		assertEquals("HALF", root.getPathString("LIST/CELL@SIZE", "def"));
		assertEquals("second", root.getPathString("LIST/CELL#1/TITLE", "def"));
		assertEquals("def", root.getPathString("LIST/CELL#2/TITLE", "def"));

		XmlNode cell = root.getPathNodeFirst("LIST/CELL#1");
		assertNull(cell.getPathString("", "def"));
		assertEquals("", cell.getPathString("TYPE", "def"));
		assertEquals("second", cell.getPathNodeFirst("TITLE").getPathString("", "def"));
	}
}
