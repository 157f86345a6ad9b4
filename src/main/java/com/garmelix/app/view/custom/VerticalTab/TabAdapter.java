package com.garmelix.app.view.custom.VerticalTab;

public interface TabAdapter {
    /**
     * @return Tab page count
     */
    int getCount();

    /**
     * @return The title of the tab at the given position
     */
    ITabView.TabTitle getTitle(int position);

    /**
     * @return The badge of the tab at the given position
     */
    ITabView.TabBadge getBadge(int position);

    /**
     * @return The icon of the Page
     */
    ITabView.TabIcon getIcon(int position);

    /**
     * @return The background of the tab at the given position
     */
    int getBackground(int position);
}
