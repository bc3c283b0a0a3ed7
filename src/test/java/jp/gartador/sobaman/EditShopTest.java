/*
 * Checks the shop edit screen against the shop repository and the stored shop list in
 * AppPreferences. Each test inserts shops into RootActivityImpl.shopRepository and writes the
 * installed ones as Gson JSON with setArrayShop. It then asks the dispatcher for move_edit_shop
 * and waits for the RecyclerView rows. The first test drives ShopEditAdapter2 by hand through a
 * move, a cancelled and a doubled delete, a reload and the 完了 button, checking the preferences
 * after each step. The second checks that the rows follow the stored order.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.ShopEntry;
import app.prefs.AppPreferences;
import app.shopedit.ShopEditAdapter2;

@RunWith(RobolectricTestRunner.class)
public class EditShopTest {

	/**
	 * The app id is 100 plus the id, so shops 1, 2 and 3 get 101, 102 and 103.
	 */
	static ShopEntry shop(int id, String code, String name) {
		ShopEntry shop = new ShopEntry();
		shop.setId(id);
		shop.setAppId(100 + id);
		shop.setShopCode(code);
		shop.setShopName(name);
		return shop;
	}

	static String name(RecyclerView list, int row) {
		// Only rows with a bound view holder work here; for any other row the lookup returns null
		// and getText throws.
		return ((ShopEditAdapter2.ShopEditViewHolder) list.findViewHolderForAdapterPosition(row)).shopNameText.getText().toString();
	}

	@Test
	public void editListReordersDeletesOnceAfterTheConfirmAndSavesOnDone() {
		// ShopListTest's recording activity supplies the moves list read at the end.
		ShopListTest.Recording activity = Robolectric.buildActivity(ShopListTest.Recording.class).setup().get();
		// The shop store, and the installed shops in the stored list.
		List<ShopEntry> installed = List.of(shop(1, "A1", "麺屋一番"), shop(2, "B2", "そば処二番"), shop(3, "C3", "中華三番"));
		// Shop D4 is only in the repository, not in the stored list, so three rows are expected,
		// not four.
		RootActivityImpl.shopRepository.insertShop(shop(4, "D4", "未登録店"));
		for (ShopEntry shop : installed) {
			RootActivityImpl.shopRepository.insertShop(shop);
		}
		AppPreferences prefs = AppPreferences.getInstance(activity);
		prefs.setArrayShop(new Gson().toJson(installed));

		activity.onFragmentAction("SettingFragment", "move_edit_shop", null);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Rows are filled asynchronously, so the test waits until three are laid out.
		TopFragmentTest.waitFor(() -> list.getChildCount() == 3);
		ShopEditAdapter2 adapter = (ShopEditAdapter2) list.getAdapter();

		// A drag of the first row one place down (the touch helper's move).
		adapter.onItemMove(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("そば処二番", name(list, 0));
		// After the swap the order is shops 2, 1, 3, which is app ids 102, 101, 103.
		assertEquals("[102,101,103]", prefs.getListSortedDataId());

		// "−" reveals the delete button; cancel keeps the row, yes removes it.
		ShopEditAdapter2.ShopEditViewHolder last = (ShopEditAdapter2.ShopEditViewHolder) list.findViewHolderForAdapterPosition(2);
		last.minusIcon.performClick();
		assertTrue(last.swipeLayout.isOpen());
		assertEquals(View.VISIBLE, last.buttonLayout.getVisibility());
		last.deleteFrame.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel leaves all three rows.
		assertEquals(3, adapter.getItemCount());
		// Two quick taps open two dialogs: the second yes finds the row gone and removes nothing.
		last.deleteFrame.performClick();
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		last.deleteFrame.performClick();
		// Both dialogs belong to the same row, so two yes taps must still leave two rows, not one.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TopFragmentTest.waitFor(() -> list.getChildCount() == 2);
		// The delete also rewrites the stored list without C3.
		assertFalse(prefs.getArrayShop().contains("C3"));

		// Reload asks the activity to load the row's app again.
		((ShopEditAdapter2.ShopEditViewHolder) list.findViewHolderForAdapterPosition(0)).reloadFrame.performClick();
		assertEquals("load_app_omise", activity.moves.get(activity.moves.size() - 1));

		// 完了 stores the edited list in its order and goes back.
		ViewGroup navigation = activity.findViewById(R.id.frame_navigation);
		// Child 1 of the navigation bar is the done label.
		TextView done = (TextView) navigation.getChildAt(1);
		assertEquals("完了", done.getText().toString());
		done.performClick();
		List<String> saved = new ArrayList<>();
		for (ShopEntry shop : new Gson().fromJson(prefs.getArrayShop(), ShopEntry[].class)) {
			saved.add(shop.getShopCode());
		}
		// The saved list reflects the move and the delete, B2 then A1, and D4 never enters it.
		assertEquals(List.of("B2", "A1"), saved);
		assertEquals("page_back", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void editListKeepsTheStoredOrder() {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		RootActivityImpl.shopRepository.insertShop(shop(1, "A1", "麺屋一番"));
		RootActivityImpl.shopRepository.insertShop(shop(2, "B2", "そば処二番"));
		// The stored order, 2 then 1, is the reverse of the insertion order, so matching rows
		// prove the stored order wins.
		AppPreferences.getInstance(activity).setArrayShop(new Gson().toJson(List.of(shop(2, "B2", "そば処二番"), shop(1, "A1", "麺屋一番"))));

		activity.onFragmentAction("SettingFragment", "move_edit_shop", null);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		TopFragmentTest.waitFor(() -> list.getChildCount() == 2);
		assertEquals("そば処二番", name(list, 0));
		assertEquals("麺屋一番", name(list, 1));
	}
}
