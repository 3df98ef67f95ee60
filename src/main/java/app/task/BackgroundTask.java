/*
 * Runs one background job on its own thread, chosen by kind: audio capture, area-code search,
 * paging through the local database, account and system-parameter fetches, report upload, logout
 * and launch-time setup. Each job reads its inputs from the target object passed in. It returns
 * results to the UI by sending a Message to a Handler on that target, or by posting a Runnable
 * through runOnUiThread or a Handler. Callers build the task with a kind and a target of the
 * matching type and then start it, and some typed constructors also show a progress UI first. The
 * three database paging jobs synchronize on the same interned string literal, so their queries
 * never run at the same time.
 */
package app.task;

import app.callback.LifecycleCallback;
import app.common.AppInfoUtils;
import app.common.AppSettings;
import app.common.AppUtils;
import app.common.Analytics;
import app.common.CrashHandler;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.OneKeyLoginManager;
import app.common.PinyinHighlighter;
import app.common.StringUtils;
import app.dialog.ContactDialog;
import app.dialog.ContactRunnable;
import app.dialog.ArticleSelectDialog;
import app.dialog.PaymentHandler;
import app.dialog.ProgressDialog2;
import app.dialog.ShowWarningTask;
import app.model.Coupon;
import app.model.Document2;
import app.model.Outline;
import app.model.Progress;
import app.model.UserInfo;
import app.model.VipPackage;
import app.sort.ItemComparator;
import app.ui.misc.ListLoadTask;
import app.ui.misc.ProfileUpdateTask;
import app.ui.misc.ReportCallback;
import app.ui.misc.Texts;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.media.i_2;
import android.text.TextUtils;

import androidx.activity.e_2;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.itextpdf.kernel.pdf.function.DeviceIdSupplier;
import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.obvetro.memoir.ui.PictureEditActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.RecentArticleActivity;
import com.obvetro.memoir.ui.ReportActivity;
import com.obvetro.memoir.ui.SearchAreaCodeActivity;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * A Thread whose run method dispatches on kind and casts target to the type that kind expects, so
 * a kind paired with the wrong target fails with a ClassCastException inside run.
 */
public final class BackgroundTask extends Thread {
	
	/**
	 * The object the job reads its inputs from and reports back to; it is final and set once per
	 * task.
	 */
	public final Object target;
	/**
	 * Read only by run to pick the job; the typed constructors below fix it, and the general
	 * constructor takes it from the caller.
	 */
	public int kind;
	
	/**
	 * The only way to build kinds 0, 1, 2, 7, 8, 10, 11 and 14 to 16, and any kind that falls to
	 * the default branch, because no typed constructor selects them.
	 */
	public BackgroundTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	
	public BackgroundTask(SearchAreaCodeActivity activity) {
		this(13, activity);
	}
	public BackgroundTask(HomeFragment fragment) {
		this(3, fragment);
	}
	public BackgroundTask(LauncherActivity activity) {
		this(4, activity);
	}
	public BackgroundTask(LoginActivity activity) {
		this(5, activity);
	}
	/**
	 * Shows the picture helper before the thread starts, so the indicator is already up while
	 * decodeBitmap works.
	 */
	public BackgroundTask(PictureEditActivity activity) {
		this.kind = 9;
		this.target = activity;
		activity.pictureHelper.show();
	}
	/**
	 * Shows the login helper before the thread starts; doLogout later reports the outcome to
	 * settingsHelper.
	 */
	public BackgroundTask(MoreActivity activity) {
		this.kind = 6;
		this.target = activity;
		activity.loginHelper.show();
	}
	/**
	 * Any exception from showing the loading dialog is swallowed, so the task is still built and
	 * the report can still be submitted.
	 */
	public BackgroundTask(ReportActivity activity) {
		this.kind = 12;
		this.target = activity;
		ProgressDialog2 loadingDialog = activity.loadingDialog;
		try {
			loadingDialog.dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public final void run() {
		// Each case casts target to its own type. Any kind outside 0 to 16, for example 17 or -1,
		// reaches the default and is treated as an article-selection load.
		switch(this.kind) {
			case 13: // 搜索国际电话区号 task
				searchAreaCode((SearchAreaCodeActivity) this.target);
				break;
			case 12: // submit report task
				this.submitReport((ReportActivity) this.target);
				break;
			case 11: // load recent articles task
				this.loadRecentArticles();
				break;
			case 10:
				this.syncAccount((ProfileFragment) this.target);
				break;
			case 9:
				this.decodeBitmap((PictureEditActivity) this.target);
				break;
			case 8:
				this.getReferOutlines((OutlineReferFragment) this.target);
				break;
			case 7:
				this.listChapters((OutlineFragment) this.target);
				break;
			case 6:
				this.doLogout((MoreActivity) this.target);
				break;
			case 5:
				this.getSavedLoginMobile((LoginActivity) this.target);
				break;
			case 4:
				this.initApp((LauncherActivity) this.target);
				break;
			case 3:
				this.getCoupon((HomeFragment) this.target);
				break;
			case 2:
				this.loadChapters();
				break;
			case 1: // retry put user properties to server task
				this.retryPutProperties((BaseService) this.target);
				break;
			case 0: // record audio task
				this.recordAudio((AudioRecorder) this.target);
				break;
			case 14:
				this.retryGetAccount((MemoirApiClient) this.target);
				break;
			case 15:
				loadContactInfo((ContactDialog) this.target);
				break;
			case 16:
				loadAccount((PaymentHandler) this.target);
				break;
			default:
				loadArticles((ArticleSelectDialog) this.target);
				break;
		}
	}
	
	/**
	 * Reads until recording turns false. Each chunk that returns data goes to the encoder's
	 * pending queue, and the same chunk sets the current volume.
	 */
	private void recordAudio(final AudioRecorder recorder) {
		// Raised to urgent-audio priority before the first read, so the scheduler favours this
		// capture loop while recording lasts.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (recorder.recording) {
			int read = recorder.audioRecord.read(recorder.buffer, 0, recorder.bufferSize);
			if (read > 0) {
				RecordListener listener = recorder.listener;
				if (listener != null) {
					listener.onDataRead();
				}
				AudioEncoder encoder = recorder.encoder;
				encoder.pendingChunks.add(new AudioChunk(recorder.buffer, read));
				// root mean square of the samples, used as the current volume
				short[] buffer = recorder.buffer;
				// Worked example: samples 3 and -4 with read = 2 give sum 25, then 25 / 2 = 12.5,
				// and its square root is about 3.54, stored as volume 3 after the int cast.
				double sum = 0.0;
				for (int i = 0; i < read; i++) {
					short sample = buffer[i];
					sum += sample * sample;
				}
				if (read > 0) {
					recorder.volume = (int) Math.sqrt(sum / read);
				}
			}
		}
		// Stopped and released only after recording turns false, then the field is set to null.
		recorder.audioRecord.stop();
		recorder.audioRecord.release();
		recorder.audioRecord = null;
		// The encoder is sent message 1 and has closed the file before the finished callback, so
		// the listener gets a complete file. A missing handler is treated as an illegal state
		// rather than skipped.
		Handler handler = recorder.encoder.handler;
		if (handler == null) {
			throw new IllegalStateException();
		}
		handler.sendEmptyMessage(1);
		// join waits for the encoder thread to end. If this thread is interrupted, the interrupt
		// flag is restored and the finished callback runs without waiting further.
		try {
			recorder.encoder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		RecordListener listener = recorder.listener;
		if (listener != null) {
			listener.onRecordFinished(recorder.outputFile.getAbsolutePath());
		}
	}
	
	/**
	 * Results list pinyin matches first, then name and area-code matches, each group sorted by
	 * Document2.COMPARATOR. matchType is 2 for a name hit, 3 for an area-code hit and 4 for a
	 * pinyin hit.
	 */
	private void searchAreaCode(final SearchAreaCodeActivity activity) {
		// The query is read from the input view on this thread, and the result list is handed back
		// as what 0 on areaCodeAdapter.
		String s = activity.searchInput.getText().toString();
		// Creates the shared highlighter on first use and sets its pinyin output to omit tones, so
		// queries match syllables typed without tone marks.
		if(null == PinyinHighlighter.instance) {
			PinyinHighlighter.instance = new PinyinHighlighter();
			PinyinHighlighter.pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		}
		PinyinHighlighter ph = PinyinHighlighter.instance;
		final ArrayList<Document2> list = new ArrayList<>();
		ArrayList<Document2> pinyinMatches = new ArrayList<>();
		ArrayList<Document2> textMatches = new ArrayList<>();
		if (s != null) {
			// strip the international call prefix
			if (s.startsWith("00")) {
				if (s.length() > 2) {
					s = s.substring(2);
				} else {
					s = "";
				}
			} else if (s.startsWith("+")) {
				if (s.length() > 1) {
					s = s.substring(1);
				} else {
					s = "";
				}
			}
			// Each entry is checked in order: name substring first, then pinyin from each starting
			// syllable, then area code. The first check that hits labels the entry, and the later
			// checks are skipped. The labels are written onto the shared Document2 objects in the
			// highlighter's segment list, so entries that don't match keep whatever a previous
			// search set.
			outer:
			for (int i = 0; i < ph.segments.size(); i++) {
				ArrayList pinyins = ((Document2) ph.segments.get(i)).sections;
				StringBuffer highlight = new StringBuffer();
				String name = ((Document2) ph.segments.get(i)).name;
				ArrayList<Integer> positions = new ArrayList<>();
				if (name.contains(s)) {
					Document2 item = (Document2) ph.segments.get(i);
					positions.add(Integer.valueOf(name.indexOf(s)));
					StringBuffer matched = new StringBuffer(s);
					item.version = 2;
					item.buffer = matched;
					item.items = positions;
					textMatches.add(item);
				} else {
					if (pinyins != null && s != null) {
						StringBuffer cleared = new StringBuffer();
						cleared.delete(0, cleared.length());
						highlight.delete(0, highlight.length());
						positions.clear();
						StringBuffer keyword = new StringBuffer();
						// keyword, highlight and positions are reset before each start index, so
						// leftovers from a failed attempt don't carry into the next one.
						for (int j = 0; j < pinyins.size(); j++) {
							highlight.delete(0, highlight.length());
							positions.clear();
							keyword.delete(0, keyword.length());
							keyword.append(s);
							if (PinyinHighlighter.matchPinyin(pinyins, j, 0, name, keyword, highlight, positions)) {
								Document2 item = (Document2) ph.segments.get(i);
								item.version = 4;
								item.buffer = highlight;
								item.items = positions;
								pinyinMatches.add(item);
								// continue outer skips the area-code check, so a pinyin hit is
								// never also listed as an area-code hit.
								continue outer;
							}
						}
					}
					Document2 item = (Document2) ph.segments.get(i);
					// The author field is the value compared as the area code, for example a query
					// "86" hits an entry whose author contains 86.
					String areaCode = item.author;
					if (areaCode.contains(s)) {
						positions.add(Integer.valueOf(areaCode.indexOf(s)));
						StringBuffer matched = new StringBuffer(s);
						item.version = 3;
						item.buffer = matched;
						item.items = positions;
						textMatches.add(item);
					}
				}
			}
			// Each group is sorted on its own before the two are joined, so every pinyin hit comes
			// before every name or area-code hit, whatever the comparator says.
			int size = pinyinMatches.size();
			ItemComparator comparator = Document2.COMPARATOR;
			if (size > 0) {
				Collections.sort(pinyinMatches, comparator);
			}
			if (textMatches.size() > 0) {
				Collections.sort(textMatches, comparator);
			}
			list.addAll(pinyinMatches);
			list.addAll(textMatches);
		}
		// Sent even when the input text is null, in which case the list is empty.
		Message msg = activity.areaCodeAdapter.obtainMessage();
		msg.what = 0;
		msg.obj = list;
		activity.areaCodeAdapter.sendMessage(msg);
	}
	
	private void submitReport(final ReportActivity activity) {
		super.run();
		// The same Message is given to ReportCallback and is sent once submitReport returns. On a
		// MessageException it instead carries what 1 and the error text.
		Message msg = activity.picPicker.obtainMessage();
		try {
			String content = activity.contentInput.getText().toString();
			MemoirApiClient.getInstance().submitReport(activity.selectedPics, content, new ReportCallback(this, 1, msg));
		} catch (MessageException e) {
			e.printStackTrace();
			msg.what = 1; // error
			msg.obj = e.getMessage();
		}
		activity.picPicker.sendMessage(msg);
	}
	
	private void loadChapters() {
		// Equal string literals are one interned object, so this lock is shared with loadArticles
		// and loadRecentArticles, and their queries and flag updates never overlap.
		synchronized("SYN_LOAD_DATA") {
			try {
				WritingDao dao = new WritingDao((ChapterProgressActivity)this.target);
				dao.openDatabase();
				// Reads up to 20 rows of the given page for the activity's user.
				ArrayList<Progress> chapters = dao.queryChapterProgress(((ChapterProgressActivity)this.target).userId, ((ChapterProgressActivity)this.target).pageIndex, 20);
				dao.close();
				// A short page means nothing follows. With exactly 20 rows left, one more call
				// returns an empty page before hasMore turns false.
				if(chapters.size() < 20) {
					// last page reached
					((ChapterProgressActivity)this.target).hasMore = false;
				}

				((ChapterProgressActivity)this.target).runOnUiThread(new i_2(this, 21, chapters));
			} catch (Exception e) {
				// On any failure the UI gets a UiTaskRunnable with code 7 instead of chapter data.
				e.printStackTrace();
				((ChapterProgressActivity)this.target).runOnUiThread(new UiTaskRunnable(7, this));
			}
		}
	}
	
	/**
	 * Runs the launch-time setup step by step, including synchronous network calls, and only at
	 * the end posts message 0 to launchTask, so the launcher continues after every step here has
	 * returned.
	 */
	private void initApp(LauncherActivity activity) {
		try {
			CrashHandler handler = CrashHandler.getInstance();
			handler.uploadSavedReports();

			// The native-crash flag is reported once and then cleared, so the same crash isn't
			// reported again on the next launch. Errors here are printed and setup goes on.
			if (AppSettings.getInstance().getBoolean("KEY_BOL_NATIVE_CRASH")) {
				CrashHandler.getInstance().reportCrash("native");
				AppSettings.getInstance().setBoolean("KEY_BOL_NATIVE_CRASH", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Analytics.getInstance().recordPageVisit("LauncherActivity");
		OneKeyLoginManager.getInstance();// prepared for one key login
		try {
			String installChannel = AppInfoUtils.getInstallChannel();
			String appKey = "YOUR_UMENG_APP_KEY";	// 初始化友盟统计
			// Failures in analytics init are caught, so the ad SDK setup and database work below
			// still run.
			UMConfigure.init(activity.getApplicationContext(), appKey, installChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
		}catch (Exception e) {
			e.printStackTrace();
		}

		//初始化广告sdk
		// 基本配置
		Context context = App.instance;
		context.getPackageName().equals("com.obvetro.memoir");
		BDConvertConfig config = new BDConvertConfig();
		config.setLifecycleCallback(new LifecycleCallback(28)); // 设置Activity生命周期回调
		config.setAutoSendLaunchEvent(true); // 自动发送冷热启动事件
		config.setEnableLog(true); // 开启日志
		config.setPlaySessionEnable(true);
		//oaid
		config.setEnableOAID(true); // 设置是否开启OAID获取能力
		config.setCustomOaidCallback(new DeviceIdSupplier(1)); // 自己获取OAID并回传到SDK中
		config.setCustomAndroidIDCallback(new DeviceIdSupplier(2)); // 设置自己获取AndroidID回传到SDK中
		BDConvert instance = BDConvert.INSTANCE;
		instance.init(context, config, activity);

		// delete tmp dir
		ViewUtils.deleteRecursively(ViewUtils.getExternalFilesSubDir("tmp"), true);

		// Runs after the tmp directory is cleared, so the files copied below are the only ones in
		// it. Their names go into KEY_STR_ADD_IMGS: one name for a single image, or a comma-joined
		// list such as a.jpg,b.jpg for two. A null multiple-image list stores an empty string.
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				Uri imageUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String filename = ViewUtils.saveUriToDir(imageUri, ViewUtils.getExternalFilesSubDir("tmp").getAbsolutePath());
				AppSettings.getInstance().setString("KEY_STR_ADD_IMGS", filename);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.startsWith("image/")) {
			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			String files = "";
			if (imageUris != null) {
				for (int i = 0; i < imageUris.size(); ++i) {
					String filename = ViewUtils.saveUriToDir(imageUris.get(i), ViewUtils.getExternalFilesSubDir("tmp").getAbsolutePath());
					if (files.equals("")) {
						files = filename;
					} else {
						files = Texts.join(files, ",", filename);
					}
				}
			}
			AppSettings.getInstance().setString("KEY_STR_ADD_IMGS", files);
		}
		// open database of this app
		WritingDao dao = new WritingDao(activity);
		dao.openDatabase();
		// Filled only while the flag is false. Each comma-separated entry is name|code|zone, for
		// example China|86|Asia/Shanghai gives country China, areacode 86 and timezone
		// Asia/Shanghai.
		if (false == AppSettings.getInstance().getBoolean("KEY_BOL_INIT_COUNTRYCODE")) {
			//初始化国际电话区号
			String countryStr = "Angola|244|Africa/Luanda,Afghanistan|93|Asia/Kabul,Albania|355|Europe/Tirane,Algeria|213|Africa/Algiers,Andorra|376|Europe/Andorra,Anguilla|1264|America/Anguilla,Antigua and Barbuda|1268|America/Antigua,Argentina|54|America/Argentina/Buenos_Aires,Armenia|374|Asia/Yerevan,Ascension|247|Europe/Dublin,Australia|61|Australia/Sydney,Austria|43|Europe/Vienna,Azerbaijan|994|Asia/Baku,Bahamas|1242|America/Nassau,Bahrain|973|Asia/Bahrain,Bangladesh|880|Asia/Dhaka,Barbados|1246|America/Barbados,Belarus|375|Europe/Minsk,Belgium|32|Europe/Brussels,Belize|501|America/Belize,Benin|229|Africa/Porto-Novo,Bermuda Is.|1441|Atlantic/Bermuda,Bolivia|591|America/La_Paz,Botswana|267|Africa/Gaborone,Brazil|55|America/Sao_Paulo,Brunei|673|Asia/Brunei,Bulgaria|359|Europe/Sofia,Burkina-faso|226|Africa/Ouagadougou,Burma|95|Asia/Rangoon,Burundi|257|Africa/Bujumbura,Cameroon|237|Africa/Douala,Canada|1|America/Vancouver,Cayman Is.|1345|America/Cayman,Central African Republic|236|Africa/Bangui,Chad|235|Africa/Ndjamena,Chile|56|America/Santiago,China|86|Asia/Shanghai,Colombia|57|America/Bogota,Congo|242|Africa/Brazzaville,Cook Is.|682|Pacific/Rarotonga,Costa Rica|506|America/Costa_Rica,Cuba|53|America/Havana,Cyprus|357|Asia/Nicosia,Czech Republic|420|Europe/Prague,Denmark|45|Europe/Copenhagen,Djibouti|253|Africa/Djibouti,Dominica Rep.|1890|America/Santo_Domingo,Ecuador|593|America/Guayaquil,Egypt|20|Africa/Cairo,Salvador|503|America/El_Salvador,Estonia|372|Europe/Tallinn,Ethiopia|251|Africa/Addis_Ababa,Fiji|679|Pacific/Fiji,Finland|358|Europe/Helsinki,France|33|Europe/Paris,French Guiana|594|America/Cayenne,Gabon|241|Africa/Libreville,Gambia|220|Africa/Banjul,Georgia|995|Asia/Tbilisi,Germany|49|Europe/Berlin,Ghana|233|Africa/Accra,Gibraltar|350|Europe/Gibraltar,Greece|30|Europe/Athens,Guam|1671|Pacific/Guam,Guatemala|502|America/Guatemala,Guinea|224|Africa/Malabo,Guyana|592|America/Guyana,Haiti|509|America/Port-au-Prince,Honduras|504|America/Tegucigalpa,Hongkong|852|Asia/Hong_Kong,Hungary|36|Europe/Budapest,Iceland|354|Atlantic/Reykjavik,India|91|Asia/Kolkata,Indonesia|62|Asia/Jakarta,Iran|98|Asia/Tehran,Iraq|964|Asia/Baghdad,Ireland|353|Europe/Dublin,Israel|972|Asia/Jerusalem,Italy|39|Europe/Rome,Ivory Coast|225|Africa/Abidjan,Jamaica|1876|America/Jamaica,Japan|81|Asia/Tokyo,Jordan|962|Asia/Amman,Kampuchea (Cambodia)|855|Asia/Phnom_Penh,Kazakstan|327|Asia/Almaty,Kenya|254|Africa/Nairobi,Korea|82|Asia/Seoul,Kuwait|965|Asia/Kuwait,Kyrgyzstan|331|Asia/Bishkek,Laos|856|Asia/Vientiane,Latvia|371|Europe/Riga,Lebanon|961|Asia/Beirut,Lesotho|266|Africa/Maseru,Liberia|231|Africa/Monrovia,Libya|218|Africa/Tripoli,Liechtenstein|423|Europe/Vaduz,Lithuania|370|Europe/Vilnius,Luxembourg|352|Europe/Luxembourg,Macao|853|Asia/Macau,Madagascar|261|Indian/Antananarivo,Malawi|265|Africa/Blantyre,Malaysia|60|Asia/Kuala_Lumpur,Maldives|960|Indian/Maldives,Mali|223|Africa/Bamako,Malta|356|Europe/Malta,Mariana Is|1670|Pacific/Guam,Martinique|596|America/Martinique,Mauritius|230|Indian/Mauritius,Mexico|52|America/Mexico_City,Moldova|373|Europe/Chisinau,Monaco|377|Europe/Monaco,Mongolia|976|Asia/Ulaanbaatar,Montserrat Is|1664|America/Montserrat,Morocco|212|Africa/Casablanca,Mozambique|258|Africa/Maputo,Namibia|264|Africa/Windhoek,Nauru|674|Pacific/Nauru,Nepal|977|Asia/Kathmandu,Netheriands Antilles|599|America/Caracas,Netherlands|31|Europe/Amsterdam,New Zealand|64|Pacific/Auckland,Nicaragua|505|America/Managua,Niger|227|Africa/Niamey,Nigeria|234|Africa/Lagos,North Korea|850|Asia/Pyongyang,Norway|47|Europe/Oslo,Oman|968|Asia/Muscat,Pakistan|92|Asia/Karachi,Panama|507|America/Panama,Papua New Cuinea|675|Pacific/Port_Moresby,Paraguay|595|America/Asuncion,Peru|51|America/Lima,Philippines|63|Asia/Manila,Poland|48|Europe/Warsaw,French Polynesia|689|Pacific/Tahiti,Portugal|351|Europe/Lisbon,Puerto Rico|1787|America/Puerto_Rico,Qatar|974|Asia/Qatar,Reunion|262|Indian/Reunion,Romania|40|Europe/Bucharest,Russia|7|Europe/Moscow,Saint Lueia|1758|America/St_Lucia,Saint Vincent|1784|America/St_Vincent,Samoa Eastern|684|Pacific/Pago_Pago,Samoa Western|685|Pacific/Apia,San Marino|378|Europe/San_Marino,Sao Tome and Principe|239|Africa/Sao_Tome,Saudi Arabia|966|Asia/Riyadh,Senegal|221|Africa/Dakar,Seychelles|248|Indian/Mahe,Sierra Leone|232|Africa/Freetown,Singapore|65|Asia/Singapore,Slovakia|421|Europe/Bratislava,Slovenia|386|Europe/Ljubljana,Solomon Is|677|Pacific/Guadalcanal,Somali|252|Africa/Mogadishu,South Africa|27|Africa/Johannesburg,Spain|34|Europe/Madrid,Sri Lanka|94|Asia/Colombo,Sudan|249|Africa/Khartoum,Suriname|597|America/Paramaribo,Swaziland|268|Africa/Mbabane,Sweden|46|Europe/Stockholm,Switzerland|41|Europe/Zurich,Syria|963|Asia/Damascus,Taiwan|886|Asia/Taipei,Tajikstan|992|Asia/Dushanbe,Tanzania|255|Africa/Dar_es_Salaam,Thailand|66|Asia/Bangkok,Togo|228|Africa/Lome,Tonga|676|Pacific/Tongatapu,The Dominican Republic|1809|America/Santo_Domingo,Tunisia|216|Africa/Tunis,Turkey|90|Europe/Istanbul,Turkmenistan|993|Asia/Ashgabat,Uganda|256|Africa/Kampala,Ukraine|380|Europe/Kiev,United Arab Emirates|971|Asia/Dubai,United Kingdom|44|Europe/London,United States of America|1|America/New_York,Uruguay|598|America/Montevideo,Uzbekistan|233|Asia/Tashkent,Venezuela|58|America/Caracas,Vietnam|84|Asia/Ho_Chi_Minh,Yemen|967|Asia/Aden,Yugoslavia|381|Europe/Belgrade,Zimbabwe|263|Africa/Harare,Zaire|243|Africa/Kinshasa,Zambia|260|Africa/Lusaka,Bosnia and Herzegovina|387|Europe/Sarajevo,South Sudan|211|Africa/Juba,Mauritania|222|America/Los_Angeles,Cape Verde|238|Atlantic/Cape_Verde,Equatorial Guinea|240|Africa/Malabo,Guinea-Bissau|245|Asia/Shanghai,Rwanda|250|Africa/Kigali,Comoros|269|Indian/Comoro,Aruba|297|Asia/Shanghai,Faroe Islands|298|Asia/Shanghai,Greenland|299|America/Los_Angeles,Montenegro|382|Europe/Podgorica,Croatia|385|Europe/Zagreb,Macedonia|389|Asia/Shanghai,Guadeloupe|590|Asia/Shanghai,East Timor|670|Asia/Shanghai,Vanuatu|678|Asia/Shanghai,Palau|680|Asia/Shanghai,Kiribati|686|Asia/Shanghai,New Caledonia|687|Asia/Shanghai,Palestinian|970|Asia/Shanghai,Bhutan|975|Asia/Shanghai,Kyrgyzstan|996|Asia/Shanghai,Uzbekistan|998|Asia/Samarkand,Virgin Islands (US)|1284|America/St_Thomas,Virgin Islands (British)|1340|Asia/Shanghai,Grenada|1473|Asia/Shanghai,Turks and Caicos Islands|1649|Asia/Shanghai,Dominica Federation|1767|Asia/Shanghai,Trinidad/Tobago|1868|Asia/Shanghai,Saint Kitts and Nevis|1869|Asia/Shanghai";
			String[] country = countryStr.split(",");
			for(String code : country) {
				int pos1 = code.indexOf("|");
				int pos2 = code.indexOf("|",pos1+1);
				String countryName = "";
				String areaCode = "";
				String timeZone = "";
				// pos1 > 0 also rejects an entry that starts with a pipe. Such entries, and
				// entries with fewer than two pipes, still insert a row of empty strings.
				if (pos1 > 0 && pos2 > 0) {
					countryName = code.substring(0,pos1);
					areaCode = code.substring(pos1+1,pos2);
					timeZone = code.substring(pos2+1);
				}

				ContentValues value = new ContentValues();
				value.put("country",countryName);
				value.put("areacode",areaCode);
				value.put("timezone",timeZone);
				((SQLiteDatabase) dao.db).insert("countrycode",null,value);
			}
			// Set only after the loop, so an exception during the inserts leaves the flag false
			// and the whole list is inserted again on the next launch.
			AppSettings.getInstance().setBoolean("KEY_BOL_INIT_COUNTRYCODE", true);
		}

		// delete chapters whose parent no longer exists
		try {
			((SQLiteDatabase) dao.db).beginTransaction();
			// Finds chapters whose non-zero parentId has no row with that id for the same user.
			// Only one level is removed per launch: a child of a deleted orphan still had its
			// parent when this query ran, so it is caught on the next launch.
			String sql = "SELECT c.* FROM chapter c LEFT JOIN chapter parent ON c.parentId = parent.id and c.userId = parent.userId " +
					"WHERE c.parentId != 0 AND parent.id IS NULL ";
			Cursor parentCursor = ((SQLiteDatabase) dao.db).rawQuery(sql, null);

			List<Outline> toDeletes = new ArrayList<>();
			// Sized from the cursor count so that each orphan's localId fills one slot, paired
			// with one ? placeholder. For example, three orphans give "id IN (?,?,?)" with three
			// ids.
			String[] ids = new String[parentCursor.getCount()];
			int i = 0;
			while (parentCursor.moveToNext()) {
				Outline parent = dao.readChapter(parentCursor);
				Logger.logDebug("error", "数据异常，chapter:" + parent.localId + "," + parent.title + ",parentId:" + parent.bookId + ",serverId:" + parent.id);
				toDeletes.add(parent);
				ids[i] = String.valueOf(parent.localId);
				i++;
			}
			parentCursor.close();
			Logger.logDebug("error", "toDelete:" + toDeletes.size());
			if (toDeletes.size() > 0) {
				StringBuilder placeholders = new StringBuilder();
				for (int j = 0; j < toDeletes.size(); j++) {
					if (j > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
				}
				int deletedCount = ((SQLiteDatabase) dao.db).delete("chapter", "id IN (" + placeholders + ")", ids);
				Logger.logDebug("other", "查询到 " + toDeletes.size() + " 条非法记录，成功删除 " + deletedCount + " 条");
			}

			((SQLiteDatabase) dao.db).setTransactionSuccessful();
		} catch (Exception e) {
			// If anything throws before setTransactionSuccessful, endTransaction in the finally
			// block rolls the delete back, and the orphans are tried again on the next launch.
			Logger.logError("error", "删除非法记录时出错", e);
		} finally {
			((SQLiteDatabase) dao.db).endTransaction(); // 确保事务结束
		}

		// Runs while the database is still open, so it has to stay before close.
		dao.purgeOrphanContents();

		dao.close();
		// load account synchronously
		ArrayList<String> messages = new ArrayList<>();
		// Both fetches block this thread. The launch delay is computed afterwards, so a slow
		// network uses up the one-second minimum before the delay is measured.
		UserInfo userInfo = MemoirApiClient.getInstance().getAccount(messages, false);
		messages.clear();
		HashMap<String, String> params = MemoirApiClient.getInstance().getSysParams(messages, false);

		// decide from the remote log config whether logs are reported
		try {
			// Any exception here, including a null params map or a null userInfo, is caught and
			// leaves KEY_BOL_REPORT_LOG at its previous value.
			String logConfig = params.get("ADR_LOG_CONFIG");
			boolean matched = AppUtils.matchesJsonFilter(logConfig, userInfo.userId);
			Logger.logDebug("other", "report:" + matched + ",config:" + logConfig);
			AppSettings.getInstance().setBoolean("KEY_BOL_REPORT_LOG", matched);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Keeps the launcher up for at least 1000 ms after startTime. With startTime 10000 and now
		// 10300 the delay is 700 ms; with now 11500 it is -500, clamped to 0 so the launch
		// continues at once.
		long delayed = 1000L - System.currentTimeMillis() + activity.startTime;
		delayed = delayed < 0L ? 0L : delayed;

		AppUtils.logPackageName();

		AppUtils.logPackageName();

		try {
			AppUtils.logPackageName();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("push", "oppo--register failed", e);
		}

		Context appContext = App.instance;
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am
				.getRunningAppProcesses();
		String mainProcName = appContext.getPackageName();
		final int myPid = Process.myPid();
		// True only when an entry has this pid and a process name equal to the package name. A
		// null process list leaves it false, and the result is only logged.
		boolean isMainProcess = false;
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : procInfos) {

				if (info.pid == myPid && mainProcName.equals(info.processName)) {
					isMainProcess = true;
					break;
				}
			}
		}

		Logger.logDebug("error", "isMainProcess: " + isMainProcess);

		AppUtils.logPackageName();

		AppUtils.logPackageName();

		AppUtils.logPackageName();

		// continue launching after the remaining delay
		activity.launchTask.sendEmptyMessageDelayed(0, delayed);
	}
	
	private void listChapters(final OutlineFragment fragment) {
		super.run();
		Message msg = fragment.handler.obtainMessage();
		// Results go to fragment.handler as what 0 with the top-level chapters, or as what 1 with
		// the error text. An empty or non-numeric userId ends up as what 1.
		try {
			// try load children of top-level node
			if(TextUtils.isEmpty(fragment.userId)) {
				throw new MessageException("no userId");
			}
			long uid = Long.parseLong(fragment.userId);

			WritingDao dao = new WritingDao(fragment.getActivity());
			dao.openDatabase();
			// Parent id 0 marks top-level chapters, the same rule the launch-time orphan cleanup
			// relies on with parentId != 0.
			ArrayList<Outline> children = dao.queryChildChapters(0L, uid);
			fragment.currentArticle = dao.findLatestEditedArticle(uid);
			dao.close();

			// Called after the database is closed and before the message is sent, so it starts
			// before the UI receives the local list.
			fragment.syncChildrenOf(0L);

			msg.what = 0;
			msg.obj = children;
			fragment.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("error", "", e);
			msg.what = 1;
			msg.obj = e.getMessage();
			fragment.handler.sendMessage(msg);
		}
	}
	
	private void getSavedLoginMobile(final LoginActivity activity) {
		// A saved country code wins. Only an empty one triggers the database lookup, which uses
		// the device's country name in English, the same language as the names inserted at launch.
		// A result of -1 means no match and leaves areacode as read from settings.
		String areacode = AppSettings.getInstance().getStringSetting("KEY_STR_COUNTRY_CODE");
		if (TextUtils.isEmpty(areacode)) {
			//查询国际电话区号
			WritingDao dao = new WritingDao(App.instance);
			dao.openDatabase();
			String country = Locale.getDefault().getDisplayCountry(Locale.US);
			int code = dao.queryAreaCode(country);
			if (code != -1) {
				areacode = String.valueOf(code);
			}
			dao.close();
		}

		activity.runOnUiThread(new i_2(this, 25, areacode));
	}
	
	private void doLogout(MoreActivity activity) {
		// what 1 on success, and what 2 with a failure text on any exception from logout.
		Message msg = activity.settingsHelper.obtainMessage();
		try {
			MemoirApiClient.getInstance().logout();
			msg.what = 1;
			activity.settingsHelper.sendMessage(msg);
		} catch (Exception e) {
			msg.what = 2;
			msg.obj = "注销失败: " + e.getMessage();
			activity.settingsHelper.sendMessage(msg);
		}
	}
	
	private void getReferOutlines(final OutlineReferFragment fragment) {
		super.run();
		// what 0 carries the fetched outlines, replacing the empty list created first; what 1
		// carries the exception message.
		Message msg = fragment.delayHandler.obtainMessage();
		try {
			ArrayList<Outline> outlines = new ArrayList<Outline>();
			outlines = MemoirApiClient.getInstance().getRefOutlines();
			msg.what = 0;
			msg.obj = outlines;
			fragment.delayHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1;
			msg.obj = e.getMessage();
			fragment.delayHandler.sendMessage(msg);
		}
	}
	
	private void decodeBitmap(final PictureEditActivity activity) {
		// Decodes with bounds of 3000 by 4000, and the bitmap is handed to the UI thread with code
		// 26.
		Bitmap bmp = ViewUtils.decodeScaledBitmap(activity.imagePath, 3000, 4000, new ArrayList<String>());
		activity.runOnUiThread(new i_2(this, 26, bmp));
	}
	
	private void syncAccount(final ProfileFragment fragment) {
		try {
			// Only a logged-in user triggers the network refresh; otherwise the UI gets success
			// code 0 straight away.
			if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
				// force fetch account synchronously in background
				AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED",false);
				ArrayList<String> messages = new ArrayList<>();
				MemoirApiClient.getInstance().getAccount(messages, false);

				// force fetch sys params synchronously in background
				AppSettings.getInstance().setBoolean("KEY_BOL_SYS_LOADED", false);
				ArrayList<String> sysMsgs = new ArrayList<>();
				MemoirApiClient.getInstance().getSysParams(sysMsgs, false);

				// reload the shown user's book statistics from the local database
				try {
					// Statistics are rebuilt only for a non-negative userId. A failure here is
					// printed and swallowed, so the UI still gets code 0.
					if (fragment.userId >= 0L) {
						WritingDao dao = new WritingDao(fragment.getActivity());
						dao.openDatabase();
						fragment.syncListener = dao.buildStatistics(fragment.userId);
						dao.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// callback for ui
			if (fragment.syncHandler != null) {
				fragment.syncHandler.post(new ProfileUpdateTask(this, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (fragment.syncHandler != null) {
				fragment.syncHandler.post(new ProfileUpdateTask(this, 1));
			}
		}
	}
	
	private void getCoupon(HomeFragment fragment) {
		// 获取可用优惠券与最小套餐进行比较
		Coupon couponSatisfy = null;
		Message msg = fragment.handler.obtainMessage();
		// Results on fragment.handler are what 10 with the chosen coupon, or what 11 with the
		// reason text. Only MessageException is caught here, so other exception types leave run
		// without a message.
		try {
			ArrayList<Coupon> enabledCoupons = MemoirApiClient.getInstance().getEnabledCoupons();
			ArrayList<VipPackage> mPackages = MemoirApiClient.getInstance().getSellPackages();

			if (enabledCoupons.isEmpty()) {
				throw new MessageException("没有优惠券");
			}
			if (mPackages.isEmpty()) {
				throw new MessageException("没有套餐");
			}

			// Coupons are tried in list order, each against every package, and the first coupon
			// whose targetAmount is within any package price wins. For example, a package with
			// trailDays 7, trialAmount 9.9 and payAmount 99 is priced at 9.9, so a coupon with
			// target 20 passes only on a later package priced 20 or more.
			outer:
			for (Coupon coupon : enabledCoupons) {

				// 同档次对比，是否满足最小压线
				for (VipPackage vipPackage : mPackages) {
					double actualPrice = vipPackage.trailDays > 0 ? vipPackage.trialAmount : vipPackage.payAmount;
					if (coupon.targetAmount <= actualPrice) {
						couponSatisfy = coupon;
						break outer;
					}
				}
			}
			// 没有满足条件的优惠券
			if(null == couponSatisfy) {
				throw new MessageException("没有符合条件的优惠券");
			}

			msg.what = 10;
			msg.obj = couponSatisfy;
			fragment.handler.sendMessage(msg);
		}catch (MessageException e) {
			e.printStackTrace();
			msg.what = 11;
			msg.obj = e.getMessage();
			fragment.handler.sendMessage(msg);
		}
	}
	
	private void retryPutProperties(BaseService service) {
		try {
			// Clearing KEY_BOL_ACC_LOADED makes getAccount fetch again instead of returning the
			// loaded account.
			AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
			ArrayList<String> messages = new ArrayList<>();
			// update user properties
			UserInfo userInfo = MemoirApiClient.getInstance().getAccount(messages, false);
			// An empty messages list counts as success: the flag is set and pending what-1
			// messages are removed, which ends the retry cycle. Otherwise, or on any exception,
			// message 1 is queued again after 20 ms.
			if (messages.isEmpty()) {
				//succ
				Logger.logDebug("debug", "用户属性上传至服务器成功: " + userInfo.profile);
				AppSettings.getInstance().setBoolean("KEY_BOL_REPORT_PROPERTIES_SUC", true);
				service.handler.removeMessages(1);
			} else {
				//error
				AppSettings.getInstance().setBoolean("KEY_BOL_REPORT_PROPERTIES_SUC", false);
				Logger.logDebug("error", "用户属性上传至服务器失败: " + messages + "," + userInfo.profile);
				service.handler.sendEmptyMessageDelayed(1, 20L);
			}
		} catch (Exception e) {
			Logger.logError("error", "用户属性上传至服务器异常", e);
			service.handler.sendEmptyMessageDelayed(1, 20L);
		}
	}
	
	private void retryGetAccount(MemoirApiClient memoirApiClient) {
		ArrayList<String> msgs = new ArrayList<>();
		// The returned account and the messages list are discarded; the call is made only for its
		// effects inside the client.
		memoirApiClient.getAccount(msgs, false);
	}
	
	private void loadContactInfo(ContactDialog dialog) {
		ArrayList<String> messages = new ArrayList<>();

		HashMap<String, String> params = MemoirApiClient.getInstance().getSysParams(messages, false);

		// Any message from getSysParams shows a warning instead of contact data. Otherwise each
		// contact field is extracted by key from the ADR_USER_SERVICE value.
		if (messages.size() > 0) {
			dialog.activity.runOnUiThread(new ShowWarningTask(this, messages));
		} else {
			String s = params.get("ADR_USER_SERVICE");
			String qq = StringUtils.extractValue("qq", s);
			String wx = StringUtils.extractValue("wechat", s);
			String email = StringUtils.extractValue("email", s);
			String qqq = StringUtils.extractValue("qqqun", s);
			String phone = StringUtils.extractValue("phone", s);
			dialog.activity.runOnUiThread(new ContactRunnable(this, qq, qqq, wx, phone, email));
		}
	}
	
	private void loadAccount(PaymentHandler handler) {
		try {
			ArrayList<String> messages = new ArrayList<String>();
			// Clearing the loaded flag makes each poll fetch fresh account data instead of a
			// cached result.
			AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
			UserInfo userInfo = MemoirApiClient.getInstance().getAccount(messages, false);

			// Polls every 3000 ms until the account is a member or 60000 ms have passed since
			// payment started. At 59 s without membership it polls again. At 60 s it reports
			// whatever it has.
			if ((userInfo != null && !TextUtils.isEmpty(userInfo.getVipType())) || System.currentTimeMillis() - handler.paymentStartTime >= 60000) {
				Message msg = handler.obtainMessage();
				// When a result is reported, a message from getAccount takes priority: what 8 with
				// the first message, else what 7 with userInfo. After the 60 s limit that userInfo
				// may still lack a VIP type.
				if (messages.size() > 0) {
					msg.what = 8;
					msg.obj = messages.get(0);
				} else {
					msg.what = 7;
					msg.obj = userInfo;
				}
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessageDelayed(6, 3000);
			}
		} catch (Exception e) {
			// Any exception reports what 8 with a fixed text and stops the polling, because no
			// further what 6 is queued.
			Logger.logDebug("error", "Get account failed: " + e.getMessage());
			Message msg = handler.obtainMessage(8);
			msg.obj = "查询账户信息失败";
			handler.sendMessage(msg);
		}
	}
	
	private void loadArticles(final ArticleSelectDialog dialog) {
		synchronized("SYN_LOAD_DATA") {
			try {
				WritingDao dao = new WritingDao(dialog.activity);
				dao.openDatabase();
				// Queries with dialog.timestamp and dialog.position for up to 20 rows, under the
				// same lock as the other two paging loaders.
				ArrayList articles = dao.queryRecentArticles(dialog.timestamp, dialog.position, 20);
				dao.close();
				// A page shorter than 20 clears dialog.visible. With exactly 20 rows left, the
				// next call returns an empty page and clears it then.
				if(articles.size() < 20) {
					// last page reached
					dialog.visible = false;
				}

				dialog.activity.runOnUiThread(new ListLoadTask(this, 3, articles));
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the UI thread gets a Runnable built with code 23 instead of the
				// article list.
				dialog.activity.runOnUiThread(new e_2(23, this));
			}
		}
	}
	
	private void loadRecentArticles() {
		synchronized("SYN_LOAD_DATA") {
			try {
				WritingDao dao = new WritingDao((RecentArticleActivity)this.target);
				dao.openDatabase();
				// Uses the activity's userId and pageIndex with the same query method and page
				// size as the dialog loader.
				ArrayList articles = dao.queryRecentArticles(((RecentArticleActivity) this.target).userId, ((RecentArticleActivity) this.target).pageIndex, 20);
				dao.close();
				if(articles.size() < 20) {
					// last page reached
					((RecentArticleActivity) this.target).hasMore = false;
				}

				((RecentArticleActivity) this.target).runOnUiThread(new ListLoadTask(this, 0, articles));
			} catch (Exception e) {
				// On failure the UI thread gets a UiTaskRunnable with code 17 instead of the
				// article list.
				e.printStackTrace();
				((RecentArticleActivity) this.target).runOnUiThread(new UiTaskRunnable(17, this));
			}
		}
	}
}
