/*
 * States the home screen chat bot cycle moves through; each handler message carries one as its
 * obj.
 */
package mobi.zenraria.ru.ui;

enum HomeState {
    IDLE,
    READY_TO_INITIATE,
    DIALOG,
    DISABLED,
    FORCED;
}
