/*
 * Lazily finds the activity's drawer layout and navigation view by resource id and caches them. It
 * also offers operations on the start-side drawer, its menu and its header views. The drawer, menu
 * and header methods reach those views only through getDrawer and getNavigation, so the first call
 * does the lookup and later calls reuse the cached view. The activity passed in must contain both
 * views. It must also implement the navigation item-selected listener, because the first
 * navigation lookup registers the activity as that listener.
 */
package br.net.ralredex.ecma.view.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.MenuDrawer;
import br.net.ralredex.ecma.view.entity.MenuDrawerBase;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.slf4j.Logger;

public class DrawerHelper {

    private Activity context;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView logoImageView;

    private static final Logger LOG = Logs.of(DrawerHelper.class);

    public static DrawerHelper createInstance(Activity context) {
        return new DrawerHelper(context);
    }

    public DrawerHelper(Activity context) {
        this.context = context;
    }

    /**
     * A failed lookup leaves the field null, so the next call looks again; callers must handle a
     * null return.
     */
    public DrawerLayout getDrawer() {

        try {

            if (drawerLayout == null) {
                this.drawerLayout = context.findViewById(R.id.drawer_layout);
            }

        } catch (Exception e) {
            LOG.error(e.toString());
        }

        return drawerLayout;
    }

    public void openDrawer() {
        DrawerLayout drawer = getDrawer();

        if (drawer != null) {

            // Checking the open state first makes the call a no-op when the drawer is already
            // open.
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            }
        }
    }

    public void closeDrawer() {
        DrawerLayout drawer = getDrawer();

        if (drawer != null) {

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    public NavigationView getNavigation() {

        try {

            if (navigationView == null) {
                navigationView = context.findViewById(R.id.nav_view);
                // If findViewById returns null, this call throws and the exception is logged. The
                // field stays null, so the next call repeats the lookup.
                navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) context);
            }

        } catch (Exception e) {
            LOG.error(e.toString());
        }

        return navigationView;
    }


    /**
     * Adds only MenuDrawer entries whose item id is not yet in the menu and skips other
     * MenuDrawerBase subtypes. Calling it again with the same list adds nothing new, and a
     * repeated id within one list is added once.
     */
    public void addMenu(List<MenuDrawerBase> menuDrawerList) {

        if (this.getNavigation() != null) {

            Menu menu = this.getNavigation().getMenu();

            for (MenuDrawerBase menuDrawer : menuDrawerList) {

                if (menuDrawer instanceof MenuDrawer) {

                    MenuDrawer md = (MenuDrawer) menuDrawer;

                    if (menu.findItem(md.getItemId()) == null) {
                        addMenu(md);
                    }
                }
            }
        }
    }


    public void addMenu(MenuDrawer menuDrawer) {
        if (this.getNavigation() != null) {

            Menu menu = this.getNavigation().getMenu();

            // The group id, item id and order come straight from the entry; the returned item is
            // the one that receives the icon.
            MenuItem menuItem = menu.add(menuDrawer.getGroupId(), menuDrawer.getItemId(), menuDrawer.getOrder(), menuDrawer.getTitle());

            if (menuDrawer.isIcon()) {

                if (menuDrawer.getIcon() != null) {
                    menuItem.setIcon(menuDrawer.getIcon());
                }

                // When both a drawable and a non-zero resource are set, the resource is applied
                // last and wins; 0 means no resource.
                if (menuDrawer.getIconResource() != 0) {
                    menuItem.setIcon(menuDrawer.getIconResource());
                }
            }
        }
    }

    /**
     * Requires the navigation view to have been found and to have at least one header view.
     */
    public View getHeader() {
        return this.getNavigation().getHeaderView(0);
    }

    public ImageView getHeaderImage() {
        return (ImageView) this.getHeader().findViewById(R.id.ic_navigation_logo);
    }

    public TextView getHeaderTitle() {
        return (TextView) this.getHeader().findViewById(R.id.header_title);
    }

    public TextView getHeaderSubTitle() {
        return (TextView) this.getHeader().findViewById(R.id.header_subtitle);
    }


    public void setHeaderImageDrawable(Drawable drawable) {

        // A null drawable is ignored rather than clearing the current image.
        if (this.getHeaderImage() != null && drawable != null) {
            this.getHeaderImage().setImageDrawable(drawable);
        }
    }

    public void setHeaderImageResource(int resource) {

        if (this.getHeaderImage() != null) {
            this.getHeaderImage().setImageResource(resource);
        }
    }

    public void setHeaderTitle(String title) {

        if (this.getHeaderTitle() != null) {
            this.getHeaderTitle().setText(title);
        }
    }

    public void setHeaderSubTitle(String title) {

        if (this.getHeaderSubTitle() != null) {
            this.getHeaderSubTitle().setText(title);
        }
    }


}
