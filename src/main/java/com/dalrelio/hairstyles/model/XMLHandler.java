/*
 * Builds a list of categories and their tutorials from SAX parse events. startElement creates the
 * list, each category and each tutorial, and attaches each tutorial to the current category at
 * once. characters gathers element text, and endElement copies that text into the current category
 * and adds the category to the list at its closing tag. getCategoryList returns null until a
 * tutorials element has been seen.
 */
package com.dalrelio.hairstyles.model;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {

    ArrayList<CategoryModel> categoryModels;
    CategoryModel categoryModel;
    TutorialModel tutorialModel;

    String currentValue = "";

    // true while inside an element, so its text is collected
    boolean currentElement = false;

    public ArrayList<CategoryModel> getCategoryList() {
        return categoryModels;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {

        currentElement = true;

        if (qName.equals("tutorials")) {
            categoryModels = new ArrayList<>();
        } else if (qName.equals("category")) {
            categoryModel = new CategoryModel();
        } else if (qName.equals("tutorial")) {
            tutorialModel = new TutorialModel();
            // The tutorialnum and images attributes must be present and hold integers, or parseInt
            // throws; a missing new attribute parses as false.
            tutorialModel.setTutorialNumber(Integer.parseInt(attributes.getValue("tutorialnum")));
            tutorialModel.setNewT(Boolean.parseBoolean(attributes.getValue("new")));
            tutorialModel.setTutorialImagesCount(Integer.parseInt(attributes.getValue("images")));

            // A tutorial must sit inside a category element, since it is added to the category
            // created most recently.
            categoryModel.addTutorial(tutorialModel);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        currentElement = false;

        /** store the collected text in the current category. */
        if (qName.equalsIgnoreCase("online"))
            categoryModel.setOnline(Boolean.parseBoolean(currentValue.trim()));
        else if (qName.equalsIgnoreCase("name"))
            categoryModel.setNameOfCategory(currentValue.trim());
        else if (qName.equalsIgnoreCase("category"))
            categoryModels.add(categoryModel);

        // Text is cleared only here, not at start tags, so whitespace before a nested start tag
        // stays in the value, which the trim calls above remove.
        currentValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }
    }
}
