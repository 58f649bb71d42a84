/*
 * Runs the place picker, the text editor and the city list as standalone screens, each started
 * with its intent extras, against a StubServer started for each test. The picker test drills
 * through province, city and county dialogs for each of three places, then checks the id strings
 * and names it returns. The editor test checks that a generation name must be Chinese and that the
 * returned text is trimmed. The city test reads the names straight from the list adapter.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.activity.AddressSearchActivity;
import com.pelranex.clan.activity.EditCommontActivity;
import com.pelranex.clan.activity.RegionActivity;
import com.pelranex.clan.domain.RegionListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs D17, D18 and the city list: the place picker, the text editor and AddressSearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void placePickerDrillsDownToACountyForEachPlaceAndReturnsThePicks() {
		// All three places start as 未选择.
		app.start(new Intent(RuntimeEnvironment.getApplication(), RegionActivity.class)
				.putExtra("birthAddress", "未选择").putExtra("habitatAddress", "未选择").putExtra("constantAddress", "未选择"));
		app.click(R.id.birth_address_layout);
		Screens.pick(app, "广东省");
		// a city is no final pick: it opens its counties
		Screens.pick(app, "广州市");
		Screens.pick(app, "天河区");
		app.click(R.id.habitat_address_layout);
		Screens.pick(app, "浙江省");
		Screens.pick(app, "杭州市");
		Screens.pick(app, "西湖区");
		app.click(R.id.constant_address_layout);
		Screens.pick(app, "福建省");
		Screens.pick(app, "厦门市");
		Screens.pick(app, "思明区");
		// Only the birth label is read on screen; the other two places are checked through the
		// result.
		assertEquals("天河区", ((TextView) app.current.findViewById(R.id.birth_address_tv)).getText().toString());

		Activity picker = app.current;
		// Confirm sets RESULT_OK with an id string and a name for each place, then finishes.
		app.click(R.id.confirm_btn);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("1,44,4401,440106", result.getStringExtra("bir_region_id"));
		assertEquals("1,33,3301,330106", result.getStringExtra("hab_region_id"));
		assertEquals("1,35,3502,350203", result.getStringExtra("con_region_id"));
		assertEquals("天河区", result.getStringExtra("birthAddress"));
		assertEquals("西湖区", result.getStringExtra("habitatAddress"));
		assertEquals("思明区", result.getStringExtra("constantAddress"));
	}

	@Test
	public void textEditorReturnsItsTextAndRefusesAGenerationNameThatIsNotChinese() {
		Activity editor = app.start(new Intent(RuntimeEnvironment.getApplication(), EditCommontActivity.class)
				.putExtra("title_name", "家族字辈").putExtra("tip_name", "请输入家族字辈").putExtra("showTv", "未填写"));
		// The showTv extra does not prefill the box, which starts empty.
		assertEquals("", ((TextView) editor.findViewById(R.id.commont_et)).getText().toString());
		app.type(R.id.commont_et, "de hou").click(R.id.confirm_btn);
		assertEquals("只能输入中文", ShadowToast.getTextOfLatestToast());
		// A refused entry leaves the editor open for another try.
		assertFalse(editor.isFinishing());

		// Surrounding spaces are trimmed from the returned content_string.
		app.type(R.id.commont_et, " 德厚传家 ").click(R.id.confirm_btn);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("德厚传家", shadowOf(editor).getResultIntent().getStringExtra("content_string"));
	}

	@Test
	public void cityListShowsTheCitiesOfTheServer() {
		app.start(new Intent(RuntimeEnvironment.getApplication(), AddressSearchActivity.class));
		// Names come from the adapter items, not the drawn rows, so rows off screen count too; the
		// order must match the server's list.
		ListAdapter rows = ((ListView) app.current.findViewById(R.id.list_view)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((RegionListModel) rows.getItem(i)).getRegion_name());
		}
		assertEquals(List.of("广州市", "深圳市", "杭州市", "宁波市", "福州市", "厦门市"), names);
	}
}
