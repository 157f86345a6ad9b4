package com.garmelix.app.view.custom.VerticalTab;

/**
 * 竖向标签页的一项: 标题, 角标, 图标 (TabAdapter 为每一项给出这三样)
 */
public interface ITabView {
    class TabTitle {
    }

    class TabBadge {
    }

    class TabIcon {
    }
}
