package mobi.zenraria.ru.ui;

class HomeRefreshRunnable implements Runnable {

    final HomeActivity home;

    HomeRefreshRunnable(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    public void run() {
        if (home.mainPanel != null) {
            home.mainPanel.applyMode(home.panelMode);
        }
        if (home.sidePanel != null) {
            home.sidePanel.setMode(home.panelMode);
        }
    }

}
