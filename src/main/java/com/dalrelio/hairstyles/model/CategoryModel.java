/*
 * Holds one tutorial category as the XML parser fills it in: its name, an online flag and the
 * tutorials that belong to it, kept in the order they were added.
 */
package com.dalrelio.hairstyles.model;

import java.util.ArrayList;

public class CategoryModel {

    private String nameOfCategory;
    private boolean online;
    private ArrayList<TutorialModel> tutorialModels = new ArrayList<>();

    public String getNameOfCategory() {
        return nameOfCategory;
    }

    public void setNameOfCategory(String nameOfCategory) {
        this.nameOfCategory = nameOfCategory;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public ArrayList<TutorialModel> getTutorialModels() {
        return tutorialModels;
    }

    public void setTutorialModels(ArrayList<TutorialModel> tutorialModels) {
        this.tutorialModels = tutorialModels;
    }

    /**
     * Appends to whatever list is currently held, so a list passed to setTutorialModels is the one
     * that grows.
     */
    public void addTutorial(TutorialModel tutorialModel) {
        this.tutorialModels.add(tutorialModel);
    }
}
