/*
 * Enumeration with exactly two constants, BIG and SMALL, and no other members.
 */
package mobi.zenraria.ru.ui.views;

public enum DisplaySize
   {
      BIG, SMALL;
   }
