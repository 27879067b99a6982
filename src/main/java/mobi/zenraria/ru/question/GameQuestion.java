/*
 * Serializable question record whose fields are reached through two sets of accessors: one named
 * after the fields and one, after the comment below, named for the parser, table and screens. Most
 * fields therefore have several names, and where two setters write one field the later call wins.
 * setLevel is overloaded: the int form writes level, the String form writes title.
 */
package mobi.zenraria.ru.question;

import java.io.Serializable;

public class GameQuestion implements Serializable {

    /**
     * Read by getId; written by setCategoryId and setId.
     */
    private int categoryId;
    /**
     * Also the answered flag: isAnswered reads it, setAnswered and setDone write it, and
     * LevelCursorAdapter picks a passed or open button from isLocked.
     */
    private boolean locked;
    /**
     * Also read by getZenrariaHint and written by setZenrariaHint and setHintMate.
     */
    private String imageUrl;
    /**
     * Also read by getLeftThumb and written by setLeftThumb and setPicThumb.
     */
    private String audioUrl;
    /**
     * Also read by getRightThumb and written by setRightThumb and setHintThumb.
     */
    private String videoUrl;
    /**
     * Also read by getExtraImage and written by setExtraImage.
     */
    private String hint;
    /**
     * Also read by getAnswerLetters and written by setAnswerLetters.
     */
    private String description;

    /**
     * Also read by getExtraThumb and written by setExtraThumb.
     */
    private String correctAnswer;
    /**
     * Also read by getRightImage and written by setRightImage and setHintUrl.
     */
    private String answerText;

    /**
     * Also written by setMateHintEnergy; only getRating reads it.
     */
    private int rating;
    /**
     * Also read by getEnergy and written by setQuestionEnergy.
     */
    private int order;
    /**
     * Also read by isUsedHintPhoto and written by setUsedHintPhoto and setHintPic.
     */
    private boolean favorite;

    /**
     * Also read by isUsedHintLetters and written by setUsedHintLetters and setHintChars.
     */
    private boolean completed;
    /**
     * Also read by getLeftImage and written by setLeftImage and setPicUrl.
     */
    private String explanation;
    /**
     * Has no getter of its own name; getLevelAlias reads it, and setTitle and setLevel(String)
     * write it.
     */
    private String title;
    /**
     * Written by setLevel(int) and setPosition; LevelCursorAdapter shows this number on each
     * question button.
     */
    private int level;
    /**
     * Also written by setPriceHintPhoto.
     */
    private int points;
    /**
     * Also written by setPriceHintLetters.
     */
    private int duration;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    // The names the parser (PhotoItemRequest), the table (GameQuestionDao) and the screens use for
    // the fields above.

    public int getId() {
        return categoryId;
    }

    public void setId(int id) {
        this.categoryId = id;
    }

    public void setPosition(int position) {
        this.level = position;
    }

    public String getLevelAlias() {
        return title;
    }

    /**
     * Writes title, not level; passing a String selects this overload instead of setLevel(int).
     */
    public void setLevel(String level) {
        this.title = level;
    }

    public boolean isAnswered() {
        return locked;
    }

    public void setAnswered(boolean answered) {
        this.locked = answered;
    }

    public void setDone(boolean done) {
        this.locked = done;
    }

    public String getAnswerLetters() {
        return description;
    }

    public void setAnswerLetters(String answerLetters) {
        this.description = answerLetters;
    }

    public String getZenrariaHint() {
        return imageUrl;
    }

    public void setZenrariaHint(String zenrariaHint) {
        this.imageUrl = zenrariaHint;
    }

    public void setHintMate(String hintMate) {
        this.imageUrl = hintMate;
    }

    public String getLeftImage() {
        return explanation;
    }

    public void setLeftImage(String leftImage) {
        this.explanation = leftImage;
    }

    public void setPicUrl(String picUrl) {
        this.explanation = picUrl;
    }

    public String getLeftThumb() {
        return audioUrl;
    }

    public void setLeftThumb(String leftThumb) {
        this.audioUrl = leftThumb;
    }

    public void setPicThumb(String picThumb) {
        this.audioUrl = picThumb;
    }

    public String getRightImage() {
        return answerText;
    }

    public void setRightImage(String rightImage) {
        this.answerText = rightImage;
    }

    public void setHintUrl(String hintUrl) {
        this.answerText = hintUrl;
    }

    public String getRightThumb() {
        return videoUrl;
    }

    public void setRightThumb(String rightThumb) {
        this.videoUrl = rightThumb;
    }

    public void setHintThumb(String hintThumb) {
        this.videoUrl = hintThumb;
    }

    public String getExtraImage() {
        return hint;
    }

    public void setExtraImage(String extraImage) {
        this.hint = extraImage;
    }

    public String getExtraThumb() {
        return correctAnswer;
    }

    public void setExtraThumb(String extraThumb) {
        this.correctAnswer = extraThumb;
    }

    public boolean isUsedHintPhoto() {
        return favorite;
    }

    public void setUsedHintPhoto(boolean usedHintPhoto) {
        this.favorite = usedHintPhoto;
    }

    public void setHintPic(boolean hintPic) {
        this.favorite = hintPic;
    }

    public boolean isUsedHintLetters() {
        return completed;
    }

    public void setUsedHintLetters(boolean usedHintLetters) {
        this.completed = usedHintLetters;
    }

    public void setHintChars(boolean hintChars) {
        this.completed = hintChars;
    }

    public void setPriceHintPhoto(int priceHintPhoto) {
        this.points = priceHintPhoto;
    }

    public void setPriceHintLetters(int priceHintLetters) {
        this.duration = priceHintLetters;
    }

    public void setMateHintEnergy(int mateHintEnergy) {
        this.rating = mateHintEnergy;
    }

    public int getEnergy() {
        return order;
    }

    public void setQuestionEnergy(int questionEnergy) {
        this.order = questionEnergy;
    }
}
