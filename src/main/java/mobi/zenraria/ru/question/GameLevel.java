/*
 * Serializable level record whose fields are reached through two sets of accessors: one named
 * after the fields and one, after the comment below, named for the parser, tables and screens.
 * Several accessors share one field, so a write through any of them is seen by all the others, and
 * when two setters of one field are both called the later call wins.
 */
package mobi.zenraria.ru.question;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

public class GameLevel implements Serializable {

    /**
     * Read through getId and written by setNumber and setId.
     */
    private int number;
    /**
     * Written by setPosition, setOrder and setRank.
     */
    private int position;
    /**
     * Read by getAnswer, getAlias, getName and getLevelAlias; written by setAnswer and setAlias.
     */
    private String answer;

    private String text;
    /**
     * Written by setPassed, setOpened and setUnlocked; read by isPassed and isOpened.
     */
    private boolean passed;
    /**
     * Holds the value of getUnlockPrice; setUnlockPrice and setUnlockSpPrice both write it, so
     * when both are called only the last value remains.
     */
    private int score;
    /**
     * Also read by getQuestionEnergy and written by setItemEnergy.
     */
    private int attempts;
    /**
     * Also read by getMateHintEnergy and written by setMateEnergy.
     */
    private int hints;
    /**
     * Also read by getPriceHintPhoto and written by setPicPrice.
     */
    private int timeSpent;
    /**
     * Also read by getPriceHintLetters and written by setCharsPrice.
     */
    private int errors;
    /**
     * Also reached through getQuestions and setItems; the list is stored and returned as the same
     * object, not copied.
     */
    private ArrayList<Pair<Integer, Boolean>> choices;

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getHints() {
        return hints;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public ArrayList<Pair<Integer, Boolean>> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<Pair<Integer, Boolean>> choices) {
        this.choices = choices;
    }

    // The names the parser (PhotoCategoriesRequest, PhotoUnlockRequest), the tables (GameLevelTable,
    // GameQuestionDao), the tasks and the screens use for the fields above.

    public int getId() {
        return number;
    }

    public void setId(int id) {
        this.number = id;
    }

    public String getAlias() {
        return answer;
    }

    public void setAlias(String alias) {
        this.answer = alias;
    }

    public String getName() {
        return answer;
    }

    public String getLevelAlias() {
        return answer;
    }

    public String getTitle() {
        return text;
    }

    public void setTitle(String title) {
        this.text = title;
    }

    public boolean isOpened() {
        return passed;
    }

    public void setOpened(boolean opened) {
        this.passed = opened;
    }

    public void setUnlocked(boolean unlocked) {
        this.passed = unlocked;
    }

    public void setOrder(int order) {
        this.position = order;
    }

    public void setRank(int rank) {
        this.position = rank;
    }

    public int getUnlockPrice() {
        return score;
    }

    public void setUnlockPrice(int unlockPrice) {
        this.score = unlockPrice;
    }

    public void setUnlockSpPrice(int unlockSpPrice) {
        this.score = unlockSpPrice;
    }

    public int getQuestionEnergy() {
        return attempts;
    }

    public void setItemEnergy(int itemEnergy) {
        this.attempts = itemEnergy;
    }

    public int getMateHintEnergy() {
        return hints;
    }

    public void setMateEnergy(int mateEnergy) {
        this.hints = mateEnergy;
    }

    public int getPriceHintPhoto() {
        return timeSpent;
    }

    public void setPicPrice(int picPrice) {
        this.timeSpent = picPrice;
    }

    public int getPriceHintLetters() {
        return errors;
    }

    public void setCharsPrice(int charsPrice) {
        this.errors = charsPrice;
    }

    /**
     * Question id and whether it is answered, one pair per question of the level.
     */
    public ArrayList<Pair<Integer, Boolean>> getQuestions() {
        return choices;
    }

    public void setItems(ArrayList<Pair<Integer, Boolean>> items) {
        this.choices = items;
    }
}
