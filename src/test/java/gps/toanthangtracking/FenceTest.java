/*
 * Drives the fence screen through Robolectric. Each test logs in as the demo user, opens the fence
 * list from the navigation drawer, and reads or changes rows through the helpers. The edit and
 * delete tests keep the list's adapter from before they act and wait until it is replaced, which
 * marks the reload after the server answers. Only then do they read the names back. The row
 * helpers read laid-out child views, so they first wait for the ListView to create them.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenceTest extends AppTest {

    /** Logs in as demo, opens the fence screen from the drawer and waits for its list. */
    private static ListView openFences() {
        MainActivity main = loginAsDemo();
        // Calls the activity's drawer handler directly with the fence menu item, the same path a
        // tap on the drawer item takes.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_fence));
        // The screen counts as open only once the content container holds a Fence and its list
        // exists with an adapter; reading earlier would find no rows.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fmContent) instanceof Fence
                && main.findViewById(R.id.lvFence) != null
                && ((ListView) main.findViewById(R.id.lvFence)).getAdapter() != null);
        return main.findViewById(R.id.lvFence);
    }

    /** The names the list shows, read from its rows. */
    private static List<String> names(ListView list) {
        // Child views appear only after layout, so reading before the child count reaches the
        // adapter's count would return a partial list.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return out;
    }

    private static View row(ListView list, int position) {
        // getChildAt returns null for a position not yet laid out, so this wait guards the
        // caller's click on that row.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void waitForToast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fenceListShowsTheUsersFences() {
        ListView list = openFences();
        assertEquals(Arrays.asList("Văn phòng Mỹ Đình", "Khu phố cổ", "Kho Long Biên"), names(list));
    }

    @Test
    public void editingAFenceSavesItsNameAndAlerts() {
        ListView list = openFences();
        // Kept to detect the reload: a save or delete ends with a new adapter on the list, not an
        // update of this one.
        Object before = list.getAdapter();
        click(row(list, 1), R.id.img_edit);
        View form = Common.mPopupWindow.getContentView();
        EditText name = form.findViewById(R.id.edname_fence);
        CheckBox in = form.findViewById(R.id.chkalertin_fence);
        CheckBox out = form.findViewById(R.id.chkalertout_fence);
        assertEquals("Khu phố cổ", name.getText().toString());
        assertTrue(in.isChecked());
        assertFalse(out.isChecked());

        name.setText("Phố cổ & Hồ Gươm");
        in.setChecked(false);
        out.setChecked(true);
        click(form, R.id.btnsave_fence);
        waitForToast(R.string.fence_update_success);
        // The toast alone does not prove the list was rebuilt, so the names are read only after
        // the adapter changes.
        waitFor(() -> list.getAdapter() != before);
        assertFalse(Common.mPopupWindow.isShowing());
        assertEquals(Arrays.asList("Văn phòng Mỹ Đình", "Phố cổ & Hồ Gươm", "Kho Long Biên"), names(list));

        // the reloaded fence carries the saved alerts
        click(row(list, 1), R.id.img_edit);
        View again = Common.mPopupWindow.getContentView();
        assertFalse(((CheckBox) again.findViewById(R.id.chkalertin_fence)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkalertout_fence)).isChecked());
    }

    @Test
    public void deletingAFenceRemovesItFromTheList() {
        ListView list = openFences();
        Object before = list.getAdapter();
        click(row(list, 0), R.id.img_delete);
        waitForToast(R.string.fence_delete_success);
        waitFor(() -> list.getAdapter() != before);
        // Deleting row 0 removes the first fence, and the other two keep their order.
        assertEquals(Arrays.asList("Khu phố cổ", "Kho Long Biên"), names(list));
    }
}
