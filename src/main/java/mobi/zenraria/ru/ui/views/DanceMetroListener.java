package mobi.zenraria.ru.ui.views;

/**
 * Told which dance to unlock when the current tier (one tier) or the full-unlock icon (every
 * tier, force) is clicked.
 */
public interface DanceMetroListener
   {
      void onDanceRequested( String alias );
      void onDanceRequestedSilently( String alias );
   }
