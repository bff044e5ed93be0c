/*
 * Caches one wrapper per support-library menu item or submenu so repeated lookups of the same
 * compat object return the same wrapper. wrapMenuItem and wrapSubMenu create their map lazily on
 * first use, return objects that are not support types unchanged, and otherwise look up or create
 * and store a MenuItemWrapperICS or SubMenuWrapper bound to the context. clearCaches empties both
 * maps, while the two remove methods prune only the item map, by group or by item id.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public abstract class MenuWrapper  {

    public final Context context;

    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemMap;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuMap;


    public MenuWrapper(Context context)
    {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem)
    {
        if (menuItem instanceof SupportMenuItem)
        {
            SupportMenuItem compatItem = (SupportMenuItem)menuItem;
            if (menuItemMap == null)
            {
                menuItemMap = new SimpleArrayMap<>();
            }

            MenuItem wrapper = menuItemMap.get(menuItem);
            if (wrapper == null)
            {
                wrapper = new MenuItemWrapperICS(context, compatItem);
                menuItemMap.put(compatItem, wrapper);
            }

            return wrapper;
        }
        else
        {
            return menuItem;
        }
    }
    public final SubMenu wrapSubMenu(SubMenu subMenu)
    {
        if (subMenu instanceof SupportSubMenu)
        {
            SupportSubMenu compatSubMenu = (SupportSubMenu)subMenu;
            if (subMenuMap == null)
                subMenuMap = new SimpleArrayMap<>();

            SubMenu wrapper = subMenuMap.get(compatSubMenu);
            if (wrapper == null)
            {
                wrapper = new SubMenuWrapper(context, compatSubMenu);
                subMenuMap.put(compatSubMenu, wrapper);
            }

            return wrapper;
        }
        else
        {
            return subMenu;
        }
    }
    public final void clearCaches()
    {
        if(menuItemMap != null)
            menuItemMap.clear();
        if(subMenuMap != null)
            subMenuMap.clear();
    }

    public final void removeItemsByGroup(int groupId)
    {
        if(menuItemMap == null)
            return;

        // Removing at index shifts later entries down, so the index is stepped back to re-examine
        // the same slot: with matches at 0 and 1, removing 0 moves the other to 0, and it is then
        // checked and removed too.
        for(int index = 0; index < menuItemMap.size(); ++index) {
            MenuItem item = menuItemMap.keyAt(index);
            if(item.getGroupId() == groupId) {
                menuItemMap.removeAt(index);
                --index;
            }
        }

    }

    public final void removeItemById(int itemId)
    {
        if (menuItemMap == null)
            return;

        // Stops at the first match, so only one cached entry is removed even if several items
        // share the id.
        for(int index = 0; index < menuItemMap.size(); ++index) {
            MenuItem item = menuItemMap.keyAt(index);
            if(item.getItemId() == itemId) {
                menuItemMap.removeAt(index);
                return;
            }
        }

    }
}
