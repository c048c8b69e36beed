/*
 * Exercises the component screens under Robolectric for a signed-in user whose bike is set as
 * current. It covers adding a component through the type, subtype and name screens, editing it
 * from its detail screen, and the validation and recycled-row cases. Screens are chained with next
 * and start, which build each activity from the intent the previous one started, so the stash
 * component and current bike carry data between them. The list activity is driven through its
 * controller, so it can be paused and brought back like a real return to it.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import greenDao.Bike;
import greenDao.Component;
import greenDao.User;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComponentTest extends AppTest
{
	/**
	 * The current bike; components added here are expected to carry its id.
	 */
	private Bike bike;

	@Before
	public void signInWithBike()
	{
		User user = new User();
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(user.getId());
		bike = new Bike();
		bike.setName("Commuter");
		bike.setUserId(user.getId());
		bike.setIsVisible(true);
		FeedbackApplication.bikeDao.insert(bike);
		// The add flow receives no bike id from the test other than this current bike, yet the
		// stored component must carry its id.
		FeedbackApplication.setCurrentBike(bike);
	}

	@Test
	public void addsComponentThenEditsItFromItsDetail()
	{
		// The controller is kept so the list can later be paused, stopped and brought back with a
		// new intent instead of being rebuilt.
		ActivityController<ComponentListActivity> listController = Robolectric.buildActivity(ComponentListActivity.class).setup();
		ComponentListActivity list = listController.get();
		ListView listView = list.findViewById(R.id.activity_component_list_list_view);
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.activity_component_list_empty_view).getVisibility());

		ComponentTypeActivity type = next(list, R.id.activity_component_list_add_button, ComponentTypeActivity.class);
		// Pauses and stops the list as if the next screen covered it, so its later restart
		// exercises the refresh on showing again.
		listController.pause().stop();
		ListView types = type.findViewById(R.id.activity_component_type_list_view);
		String drivetrain = list.getString(R.string.drivetrain);
		// The test takes the type list rows to follow getAllComponents order, so it looks up the
		// drivetrain row's position instead of hard-coding it.
		int position = ComponentHelper.getInstance().getAllComponents().indexOf(drivetrain);
		types.performItemClick(null, position, position);
		ComponentSubTypeActivity subType = start(type, ComponentSubTypeActivity.class);
		// Spinner position 1 is selected below, and its value is expected to equal element 0 of
		// the drivetrain subtype list.
		String chain = ComponentHelper.getInstance().getAllComponentsSubTypes(drivetrain).get(0);
		((Spinner) subType.findViewById(R.id.activity_component_sub_type_spinner)).setSelection(1);
		type(subType, R.id.activity_component_sub_type_date_edit_text, "5/1/2024");
		ComponentNameActivity name = next(subType, R.id.activity_component_sub_type_save_button, ComponentNameActivity.class);
		type(name, R.id.activity_component_name_name_edit_text, "XT");
		type(name, R.id.activity_component_name_price_edit_text, "40");
		type(name, R.id.activity_component_name_weight_edit_text, "250");
		((SwitchCompat) name.findViewById(R.id.activity_component_name_weight_units)).setChecked(true);
		type(name, R.id.activity_component_name_description_edit_text, "11 speed");
		name.findViewById(R.id.activity_component_name_save_button).performClick();

		List<Component> stored = FeedbackApplication.componentDao.loadAll();
		assertEquals(1, stored.size());
		Component component = stored.get(0);
		assertEquals(bike.getId(), component.getBikeId());
		assertEquals(drivetrain, component.getType());
		assertEquals(chain, component.getSubType());
		assertEquals("XT", component.getName());
		assertEquals(40, component.getPurchasePrice(), 0.001);
		assertEquals(250, component.getWeight(), 0.001);
		assertEquals(list.getString(R.string.weight_unit_gram), component.getWeightUnit());
		assertEquals("11 speed", component.getFullDescription());
		// A new component is flagged as needing addition; the edit below instead leaves it flagged
		// as needing upload.
		assertTrue(component.getNeedsAddition());
		// Saving from the name screen starts the list again instead of only finishing back to it.
		Intent back = shadowOf(name).getNextStartedActivity();
		assertEquals(ComponentListActivity.class.getName(), back.getComponent().getClassName());

		// Back on the list, which refreshes as it shows again.
		listController.newIntent(back).restart().start().resume();
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals(component, listView.getAdapter().getItem(0));

		// Edit: list row -> detail -> its row -> subtype -> name, back to the detail.
		listView.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		// The row tap passes the component's database id under the intent_component_id key. The -1
		// default would mean the extra is missing.
		assertEquals(component.getId().longValue(), toDetail.getLongExtra(list.getString(R.string.intent_component_id), -1));
		ComponentDetailActivity detail = Robolectric.buildActivity(ComponentDetailActivity.class, toDetail).setup().get();
		ListView detailList = detail.findViewById(R.id.activity_component_detail_list_view);
		// Tapping the detail's first row reopens the subtype screen. The name screen that follows
		// is prefilled from the stored component, including the grams switch.
		detailList.performItemClick(null, 0, 0);
		subType = start(detail, ComponentSubTypeActivity.class);
		name = next(subType, R.id.activity_component_sub_type_save_button, ComponentNameActivity.class);
		TextView nameText = name.findViewById(R.id.activity_component_name_name_edit_text);
		assertEquals("XT", nameText.getText().toString());
		assertTrue(((SwitchCompat) name.findViewById(R.id.activity_component_name_weight_units)).isChecked());
		nameText.setText("Dura-Ace");
		name.findViewById(R.id.activity_component_name_save_button).performClick();

		// Reloaded through the DAO. A count of 1 shows that the edit updated the row instead of
		// adding a second one.
		component = FeedbackApplication.componentDao.load(component.getId());
		assertEquals("Dura-Ace", component.getName());
		assertTrue(component.getNeedsUpload());
		assertEquals(1, FeedbackApplication.componentDao.count());
		ComponentDetailActivity detailAgain = start(name, ComponentDetailActivity.class);
		ListView detailAgainList = detailAgain.findViewById(R.id.activity_component_detail_list_view);
		assertEquals("Dura-Ace", ((Component) detailAgainList.getAdapter().getItem(0)).getName());
		// Once the edit completes, the stash component is cleared.
		assertNull(FeedbackApplication.getStashComponent());
	}

	@Test
	public void emptyComponentNameShowsErrorAndSavesNothing()
	{
		// The name screen is built alone, so its stash component is seeded directly. With no name
		// typed, saving writes no row and starts no screen.
		FeedbackApplication.setStashComponent(new Component());
		ComponentNameActivity name = Robolectric.buildActivity(ComponentNameActivity.class).setup().get();
		name.findViewById(R.id.activity_component_name_save_button).performClick();

		TextView error = name.findViewById(R.id.activity_component_name_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(name.getString(R.string.validation_component_name_required), error.getText().toString());
		assertEquals(0, FeedbackApplication.componentDao.count());
		assertNull(shadowOf(name).getNextStartedActivity());
	}

	@Test
	public void otherSubTypeWithoutItsNameShowsErrorAndGoesNoFurther()
	{
		ComponentTypeActivity type = Robolectric.buildActivity(ComponentTypeActivity.class).setup().get();
		ListView types = type.findViewById(R.id.activity_component_type_list_view);
		int position = ComponentHelper.getInstance().getAllComponents().indexOf(type.getString(R.string.drivetrain));
		types.performItemClick(null, position, position);
		ComponentSubTypeActivity subType = start(type, ComponentSubTypeActivity.class);
		Spinner spinner = subType.findViewById(R.id.activity_component_sub_type_spinner);
		// The Other entry is found by its text, not a fixed index, so the test does not depend on
		// where the subtype list places it.
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (subType.getString(R.string.other_sub_type).equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
		}
		type(subType, R.id.activity_component_sub_type_date_edit_text, "5/1/2024");
		// Choosing Other without filling in its own name must block saving with the
		// subtype-required message.
		subType.findViewById(R.id.activity_component_sub_type_save_button).performClick();

		TextView error = subType.findViewById(R.id.activity_component_sub_type_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(subType.getString(R.string.validation_component_sub_type_required), error.getText().toString());
		assertNull(shadowOf(subType).getNextStartedActivity());
	}

	@Test
	public void recycledRowOfAnUndatedComponentShowsNoDate()
	{
		// Both components have the same type and subtype and differ in name and in whether a date
		// is present, so the date text is what must change between rows.
		Component dated = new Component(null, null, new Date(), null, null, null, "XT", null, "Drivetrain", "Chain", null, null, false, false, false, bike.getId());
		FeedbackApplication.componentDao.insert(dated);
		Component undated = new Component(null, null, null, null, null, null, "Dura-Ace", null, "Drivetrain", "Chain", null, null, false, false, false, bike.getId());
		FeedbackApplication.componentDao.insert(undated);
		ComponentListActivity list = Robolectric.buildActivity(ComponentListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.activity_component_list_list_view);
		// The test does not fix adapter order, so it finds the dated row by identity.
		int datedRow = listView.getAdapter().getItem(0) == dated ? 0 : 1;

		View row = listView.getAdapter().getView(datedRow, null, listView);
		assertFalse(((TextView) row.findViewById(R.id.list_item_component_list_date)).getText().toString().isEmpty());
		// The dated row's view is passed back as convertView. The undated component must reset the
		// old date text to an empty string instead of keeping it.
		row = listView.getAdapter().getView(1 - datedRow, row, listView);
		assertEquals("", ((TextView) row.findViewById(R.id.list_item_component_list_date)).getText().toString());
	}

	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button and starts the screen it opens, which must be of the given class. */
	private static <T extends Activity> T next(Activity activity, int buttonId, Class<T> type)
	{
		activity.findViewById(buttonId).performClick();
		return start(activity, type);
	}

	/**
	 * Reads the latest intent the from screen started and fails unless it names the expected
	 * class; the new screen is then built from that same intent.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> type)
	{
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
