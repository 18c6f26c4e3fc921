/*
 * Edits the address fields of a card through two spinners and a text field. initViewElements must
 * run first: it finds the views, hides the area spinner and makes a province choice refill the
 * city spinner. initViewValue then fills the provinces, selects the card's province and builds the
 * matching city list. fillCities shares mCardProvincePosition and mCityProvincePosition with the
 * listener, so the card's city is selected only under the card's own province. save writes the
 * province, city and street back, with a blank choice stored as null.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.ralbera.middleware.ui.BaseEditItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits a card's address: province and city from spinners, the rest as free text. The first entry
 * of each spinner is blank, meaning not set. A province or city the lists lack is added, so a
 * card's own value is kept. No district list is shipped, so the area spinner stays hidden.
 */
public class EditItemAddressWithSpinner extends BaseEditItem {

	// Provinces and their prefecture-level cities, in the same order.
	private static final String[] KHH_PROVINCES = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
			"上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川",
			"贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门"};
	/**
	 * Entry i lists, comma-separated, the cities of KHH_PROVINCES[i]. In the spinner that province
	 * sits at position i + 1, because of the blank first entry.
	 */
	private static final String[] KHH_CITIES = {"北京", "天津",
			"石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水",
			"太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁",
			"呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布,兴安盟,锡林郭勒盟,阿拉善盟",
			"沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
			"长春,吉林,四平,辽源,通化,白山,松原,白城,延边",
			"哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,大兴安岭",
			"上海",
			"南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁",
			"杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水",
			"合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城",
			"福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德",
			"南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶",
			"济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽",
			"郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店,济源",
			"武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施,仙桃,潜江,天门,神农架",
			"长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西",
			"广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮",
			"南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左",
			"海口,三亚,三沙,儋州",
			"重庆",
			"成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,阿坝,甘孜,凉山",
			"贵阳,六盘水,遵义,安顺,毕节,铜仁,黔西南,黔东南,黔南",
			"昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,楚雄,红河,文山,西双版纳,大理,德宏,怒江,迪庆",
			"拉萨,日喀则,昌都,林芝,山南,那曲,阿里",
			"西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛",
			"兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南,临夏,甘南",
			"西宁,海东,海北,黄南,海南,果洛,玉树,海西",
			"银川,石嘴山,吴忠,固原,中卫",
			"乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉,博尔塔拉,巴音郭楞,阿克苏,克孜勒苏,喀什,和田,伊犁,塔城,阿勒泰,石河子",
			"台北,新北,桃园,台中,台南,高雄,基隆,新竹,嘉义",
			"香港", "澳门"};

	private Spinner mProvinceSpinner = null;
	private Spinner mCitySpinner = null;
	private EditText mStreetEditText = null;
	/**
	 * The card's city, preselected only while the card's province is chosen.
	 */
	private String mCardCity = null;
	/**
	 * Spinner position of the card's province, or 0 when the card has none. This can be past the
	 * built-in list when setItems appended the card's own province.
	 */
	private int mCardProvincePosition = 0;
	/**
	 * The province position the city list was last built for. -1 makes the first fillCities call
	 * always build a list.
	 */
	private int mCityProvincePosition = -1;

	public EditItemAddressWithSpinner(Context context) {
		super(context);
	}

	@Override
	protected int getViewResId() {
		return R.layout.module_address_input;
	}

	@Override
	protected void initViewElements() {
		if (mView == null) {
			return;
		}
		TextView textView = (TextView) mView.findViewById(R.id.module_address_input_textview);
		if (textView != null) {
			textView.setText(R.string.address);
		}
		View areaSpinner = mView.findViewById(R.id.module_address_input_spinner_area);
		if (areaSpinner != null) {
			areaSpinner.setVisibility(View.GONE);
		}
		mStreetEditText = (EditText) mView.findViewById(R.id.module_address_input_editText_street);
		mCitySpinner = (Spinner) mView.findViewById(R.id.module_address_input_spinner_city);
		mProvinceSpinner = (Spinner) mView.findViewById(R.id.module_address_input_spinner_province);
		if (mProvinceSpinner != null) {
			// The spinner also reports a selection after its adapter is set. The guard in
			// fillCities makes that call a no-op, so the city list built by initViewValue, with
			// the card's city selected, is kept.
			mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					fillCities(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Position 0 is the blank province, so the city list falls back to the blank
					// entry alone.
					fillCities(0);
				}
			});
		}
	}

	/**
	 * Preselects the card's province and city; the street field gets the detail address.
	 */
	@Override
	protected <T> void initViewValue(T param) {
		CardModel card = (CardModel) param;
		mCardCity = (card == null) ? null : card.mCity;
		if (mProvinceSpinner != null) {
			String province = (card == null) ? null : card.mProvince;
			List<String> provinces = new ArrayList<String>(Arrays.asList(KHH_PROVINCES));
			setItems(mProvinceSpinner, provinces, province);
			// Read back from the spinner because setItems may have appended the card's province at
			// the end.
			mCardProvincePosition = mProvinceSpinner.getSelectedItemPosition();
			fillCities(mCardProvincePosition);
		}
		if (mStreetEditText != null && card != null && card.mDetailAddress != null) {
			mStreetEditText.setText(card.mDetailAddress);
		}
	}

	/**
	 * The cities of the province at that spinner position, with the card's city selected under the
	 * card's province. A list already there for that province is kept.
	 */
	private void fillCities(int provincePosition) {
		// Returning for the same position keeps the current list and the user's city choice.
		if (mCitySpinner == null || provincePosition == mCityProvincePosition) {
			return;
		}
		mCityProvincePosition = provincePosition;
		List<String> cities = new ArrayList<String>();
		// Minus one for the blank entry. A position past the table, meaning a province the card
		// added, yields no built-in cities; under the card's province, setItems then adds the
		// card's city alone.
		int index = provincePosition - 1;
		if (index >= 0 && index < KHH_CITIES.length) {
			cities.addAll(Arrays.asList(KHH_CITIES[index].split(",")));
		}
		// A province other than the card's starts on the blank city.
		setItems(mCitySpinner, cities, (provincePosition == mCardProvincePosition) ? mCardCity : null);
	}

	/**
	 * Puts a blank entry first and selects the entry matching value (equal, or one starting with
	 * the other, so "广东省" finds "广东"); an unmatched value is added and selected.
	 */
	private void setItems(Spinner spinner, List<String> items, String value) {
		// Example: items [北京, 天津] with value "天津市" matches 天津 at i = 1, so selection is 2 once the
		// blank is inserted. An unmatched value appended to two items gives selection 3, its
		// position after the insert.
		int selection = 0;
		if (value != null && value.trim().length() > 0) {
			String text = value.trim();
			selection = -1;
			// The first match wins, and selection < 0 stops the loop there.
			for (int i = 0; i < items.size() && selection < 0; i++) {
				if (text.startsWith(items.get(i)) || items.get(i).startsWith(text)) {
					selection = i + 1;
				}
			}
			if (selection < 0) {
				items.add(text);
				selection = items.size();
			}
		}
		items.add(0, "");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
	}

	private static String getSelected(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		// The blank first entry reads as null, so a province or city left unset clears that card
		// field.
		return (item == null || item.toString().length() <= 0) ? null : item.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(T param) {
		// The parameter is ignored; the result is always the street text, possibly empty.
		return mStreetEditText == null ? null : (T) (mStreetEditText.getText().toString());
	}

	@Override
	public <T> boolean save(T obj) {
		// Returns false without touching the card when there is no card or the spinners were not
		// found.
		if (obj == null || mProvinceSpinner == null || mCitySpinner == null) {
			return false;
		}
		CardModel model = (CardModel) obj;
		model.mProvince = getSelected(mProvinceSpinner);
		model.mCity = getSelected(mCitySpinner);
		model.mDetailAddress = getValue(null);
		return true;
	}

	/**
	 * Sets the label area's layout width and height in pixels, and does nothing until the view
	 * exists.
	 */
	public void resizeTextview(int width, int height) {
		if (mView == null) {
			return;
		}
		RelativeLayout labelLayout = (RelativeLayout) mView.findViewById(R.id.module_address_input_relativeLayout);
		if (labelLayout != null) {
			ViewGroup.LayoutParams params = labelLayout.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
				labelLayout.setLayoutParams(params);
			}
		}
	}
}
