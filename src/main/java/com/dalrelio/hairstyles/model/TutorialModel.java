/*
 * Plain mutable holder with no checks: until its setters run, the fields read 0, false and 0, and
 * any int, negative included, is stored as given.
 */
package com.dalrelio.hairstyles.model;

/**
 * Holds one tutorial's number, its "new" flag and how many images it has.
 */
public class TutorialModel {

    private int tutorialNumber;
    private boolean newT;
    private int tutorialImagesCount;

    public int getTutorialNumber() {
        return tutorialNumber;
    }

    public void setTutorialNumber(int tutorialNumber) {
        this.tutorialNumber = tutorialNumber;
    }

    public boolean isNewT() {
        return newT;
    }

    public void setNewT(boolean newT) {
        this.newT = newT;
    }

    public int getTutorialImagesCount() {
        return tutorialImagesCount;
    }

    public void setTutorialImagesCount(int tutorialImagesCount) {
        this.tutorialImagesCount = tutorialImagesCount;
    }
}
