/*
 * Feeds inline XML through a SAX parser with a fresh XMLHandler and checks which exception a
 * malformed catalogue raises.
 */
package com.dalrelio.hairstyles.model;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class XMLHandlerTest {

    private static void parse(String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new XMLHandler());
    }

    @Test
    public void tutorialBeforeAnyCategoryThrows() {
        // A tutorial outside any category ends in NullPointerException, not a SAX error.
        assertThrows(NullPointerException.class, () ->
                parse("<tutorials><tutorial tutorialnum=\"1\" new=\"true\" images=\"2\"/></tutorials>"));
    }

    @Test
    public void nonIntegerImagesThrows() {
        // The images attribute must be an integer; "many" raises NumberFormatException.
        assertThrows(NumberFormatException.class, () -> parse("<tutorials><category><name>A</name>"
                + "<tutorial tutorialnum=\"1\" new=\"true\" images=\"many\"/></category></tutorials>"));
    }
}
