/*
 * Shows live engine data from a connected controller as OpenGL meters and text rows: an analog
 * engine-speed dial, a throttle peak bar, an optional air-fuel chart, and rows for rev limit,
 * temperature, injection rate, voltage and map. onResume either schedules a status read or asks
 * for a connection. A completed RequestConnection starts a StatusReader over the Bluetooth socket.
 * Each completed StatusReader is rendered by onStatusRead and schedules the next read 100 ms later
 * on a fresh Timer, so reads form a chain rather than a fixed-rate loop. Pausing, disconnecting or
 * a read error cancels the timer and blanks the views, and adjustLayouts resizes the meters from
 * the window size.
 */
package com.obtevia.enigma;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.opengl.AnalogMeter;
import com.obtevia.android.opengl.PeakMeter;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitCallback;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.model.EngineSpeedMeterParams;
import com.obtevia.enigma.model.InjectionDataModel;
import com.obtevia.enigma.model.ThrottlePositionMeterParams;
import com.obtevia.enigma.opengl.AfrChartRenderer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * メータ表示を行う
 */
public class MeterActivity extends AbstractActivity
	implements BluetoothCallback, SocketConnectCallback, DeviceTransmitCallback {

	/** Log tag name */
	private static final String LOG_TAG = "MeterActivity";

	/** タイマー間隔(msec) */
	private static final int TIMER_PERIOD = 100;

	private static final int MAX_ERROR_COUNT = 3;

	/** AF rate value (last read) */
	AFValue afValue;
	/** AF rate value converter */
	AFValue afValueConverter;

	/** Analog meter (Engine speed) */
	GLSurfaceView engineSpeedView;
	/** Peak meter(Throttle position)*/
	GLSurfaceView throttlePositionView;
	/**
	 * Text beside the throttle bar: the raw throttlePosition number from each reading, or
	 * value_none after resetViews.
	 */
	TextView throttlePositionValueView;
	/** Gl surface view (AF rate chart) */
	GLSurfaceView afrChartView;

	/**
	 * One-shot Timer for the next status read. Each scheduling call cancels the previous Timer and
	 * makes a new one, and null means nothing is pending.
	 */
	Timer			timer;

	/** Handler on main looper */
	Handler 		mHandler = new Handler(Looper.getMainLooper());

	/** Renderer (engine speed) */
	AnalogMeter		engineSpeedRenderer;
	/** Renderer (throttle position) */
	PeakMeter		throttlePositionRenderer;
	/** Renderer (AF rate chart) */
	private AfrChartRenderer afrChartRenderer;

	/** error count */
	private int errorCount = 0;

	/**
	 * 温度表示のアルファ値 Current alpha
	 */
	private int				temperatureAlpha = 0;

	/**
	 * Last value returned by TemperatureConstant.balanceVolt, passed back into the next call so
	 * each reading builds on the previous one. It is set to 0 on resume and on any error, so a new
	 * session starts from zero.
	 */
	private float currentVoltForTemperature;

	/** アクティビティ生成時に呼ばれる	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dataModel = new InjectionDataModel(getApplicationContext(), (BaseApplication) getApplication());

		// The layout file is chosen once, here. onConfigurationChanged only resizes views inside
		// whichever layout was inflated.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.tacho_vertical);
		} else {
			setContentView(R.layout.tacho_horizontal);
		}

		// create glsurfaceview
		engineSpeedView = findViewById(R.id.engineSpeedView);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil
		// buffer; the other two surfaces use the same choice.
		engineSpeedView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		throttlePositionView = findViewById(R.id.thtottlePositionView);
		throttlePositionView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		throttlePositionValueView = findViewById(R.id.thtottlePositionMeterValue);

		// set renderer: analog meter (engine speed)
		engineSpeedView.setZOrderOnTop(true);
		// For a new instance the field is still null, so the factory builds a fresh renderer
		// rather than returning an old one.
		engineSpeedRenderer = createEngineSpeedRenderer();
		engineSpeedRenderer.setNoteText(getString(R.string.note_rev_limit));
		engineSpeedView.setRenderer(engineSpeedRenderer);
		// With RENDERMODE_WHEN_DIRTY a surface redraws only on requestRender, which is why every
		// value change below is followed by a requestRender call.
		engineSpeedView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// set renderer: peak meter(Throttle position)
		throttlePositionView.setZOrderOnTop(true);
		throttlePositionRenderer = createThrottlePositionRenderer();
		throttlePositionView.setRenderer(throttlePositionRenderer);
		throttlePositionView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// AF Rate chart
		afrChartView = findViewById(R.id.afrChartView);
		afrChartView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		afrChartRenderer = new AfrChartRenderer();
		afrChartView.setRenderer(afrChartRenderer);
		afrChartView.setZOrderOnTop(true);
		afrChartView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Starts the air-fuel chart at zero with blank text; this does nothing when getHasAFRate()
		// is false.
		dispOffAFR();

		// create converter for AF rate value
		afValueConverter = new AFValue();

	}

	/** アクティビティ再開時に呼ばれる */
	@Override
	public void onResume() {
		super.onResume();

		// A plain Timer is made even when no read will be scheduled, so onPause has one to cancel;
		// scheduleToReadDeviceStatus cancels and replaces it.
		timer = new Timer();

		// set text area visibility
		showTextAreas();

		// set parameters
		engineSpeedRenderer.params = new EngineSpeedMeterParams((BaseApplication)getApplication());
		// Params are rebuilt on each resume so settings changed elsewhere take effect;
		// onStatusRead casts the engine-speed params back to EngineSpeedMeterParams.
		throttlePositionRenderer.params = new ThrottlePositionMeterParams();
		// reset Rev Limit signal
		setRevLimit(false);
		// set Rev Limit value
		setRevLimitValue(null);
		// set Water temperature
		setWaterTemperatureValue(null, true);
		// set Injection rate value
		setInjectionRateValue(null);
		// set MAP indicator
		setMapIndicatorValue(null);
		// set Power voltage
		setPowerVoltageValue(null);
		// set AF rate
		if (getHasAFRate()) {
			setAFRateValue(null, Color.BLACK);
		}
		// initialize error count
		errorCount = 0;
		// Start monitoring from device
		if (getCurrentDevice() != null) {
			// 接続されているか
			if (getBluetoothConnection() != null) {
				// The int overload is used, so the first read runs 500 ms after resume instead of
				// the 100 ms used between readings.
				scheduleToReadDeviceStatus(500);
				// keep screen on
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				// Without a connection, reading starts only later, when onCompleted receives the
				// finished RequestConnection.
				connectDevice();
			}
		}
		// set Application bar title
		setBarTitle(getString(R.string.title_meter));

		currentVoltForTemperature = 0;

		// Puts both meters into their no-value state, so old readings do not show until the first
		// new reading arrives.
		resetViews();
	}

	/** Shows the text areas that the controller's settings ask for */
	private void showTextAreas() {
		// Visibility follows the inherited settings getters: showTemperature, showInjectionRate,
		// showPowerVoltage and getHasAFRate.
		LinearLayout l = findViewById(R.id.waterTemperatureLayout);
		l.setVisibility(showTemperature() ? View.VISIBLE : View.GONE);

		TextView tw = findViewById(R.id.waterTemperatureCaption);
		// Codes 1–6 pick the caption in pairs, such as 1 and 4 for coolant. Any other code hides
		// the temperature row even when showTemperature() is true, because that row's visibility
		// is set again in the default branch.
		switch(whichTemperature()) {
			case 1: // coolant temperature
			case 4:
				tw.setText(getString(R.string.name_water_temperature));
				break;
			case 2: // oil temperature
			case 5:
				tw.setText(getString(R.string.name_oil_temperature));
				break;
			case 3: // engine temperature
			case 6:
				tw.setText(getString(R.string.name_engine_temperature));
				break;
			default:
				l.setVisibility(View.GONE);	// Not use temperature
				break;
		}

		tw = findViewById(R.id.waterTemperatureUnit);
		tw.setText(getString(swTemperature() ? R.string.unit_temperatureF : R.string.unit_temperature));

		l = findViewById(R.id.injectionRateLayout);
		l.setVisibility(showInjectionRate() ? View.VISIBLE : View.GONE);

		l = findViewById(R.id.powerVoltageLayout);
		l.setVisibility(showPowerVoltage() ? View.VISIBLE : View.GONE);

		l = findViewById(R.id.afrateLayout);
		l.setVisibility(getHasAFRate() ? View.VISIBLE : View.GONE);

		tw = findViewById(R.id.afrateCaption);
		tw.setText(getString(swAFRate() ? R.string.name_lambda: R.string.name_afrate));

		findViewById(R.id.afrChartArea).setVisibility(getHasAFRate() ? View.VISIBLE : View.GONE);
		findViewById(R.id.afrChartView).setVisibility(getHasAFRate() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// adjustLayouts reads measured view heights, which are 0 before the first layout pass;
		// gaining focus is a point where the views have been measured.
		if (hasFocus) {
			adjustLayouts();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		adjustLayouts();
	}

	@Override
	public void onPause() {
		// Paused is set before the timer is cancelled, so a reading that finishes meanwhile is
		// dropped by onStatusRead and does not reschedule in onCompleted.
		setPaused(true);
		Logger.v(LOG_TAG, "onPause!");
		// cancel timer
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// reset AF value
		dispOffAFR();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConnected(boolean succeed) {
		super.onConnected(succeed);
		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onCompleted(AbstractDeviceTransmit transmit) {
		Logger.v(LOG_TAG, "onComplete!! - paused - " + isPaused());
		super.onCompleted(transmit);
		// A finished connection request is followed by the status reader. This activity is the
		// reader's callback, so its result comes back to onCompleted as a StatusReader.
		if (transmit instanceof RequestConnection) {
			SocketStringTransmit stream = new SocketStringTransmit(getBluetoothConnection());
			// start status reader from device
			new StatusReader(stream, this, getConnectionSocketNo()).start();
			// show the areas and the AF chart that the reported settings ask for
			showTextAreas();
			adjustLayouts();
		} else if (transmit instanceof StatusReader) {
			// Disable FIX screen orientation
			unfixScreenOrientation();
			// The reading is rendered first; the next read is then scheduled 100 ms after this one
			// completed, so a slow read delays the following one instead of overlapping it.
			onStatusRead((StatusReader)transmit);
			// initialize error count
			errorCount = 0;
			if (!isPaused()) {
				scheduleToReadDeviceStatus(false);
			}
		}
		showConnectionStatus();
	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
		Logger.v(LOG_TAG, "onInComplete!! - paused - " + isPaused());
		// Handles both transmit kinds the same way as onCompleted, except that a finished
		// RequestConnection does not refresh the text areas or the layout.
		super.onCompleted(transmit);
		if (transmit instanceof RequestConnection) {
			SocketStringTransmit stream = new SocketStringTransmit(getBluetoothConnection());
			// start status reader from device
			new StatusReader(stream, this, getConnectionSocketNo()).start();
		} else if (transmit instanceof StatusReader) {
			// Disable FIX screen orientation
			unfixScreenOrientation();
			onStatusRead((StatusReader)transmit);
			// initialize error count
			errorCount = 0;
			if (!isPaused()) {
				scheduleToReadDeviceStatus(false);
			}
		}
		showConnectionStatus();
	}

	@Override
	public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error) {
		super.onErrored(transmit, error);
		// Only a failed status read tears the session down; errors from other transmits only reset
		// the temperature state and the screen-on flag.
		if (transmit instanceof StatusReader) {
			errorCount += 1;

			// The connection is closed and cleared, so the next onResume sees no connection and
			// goes through connectDevice again.
			if (getBluetoothConnection() != null) {
				// disconnect from device
				getBluetoothConnection().disconnect();
				setBluetoothConnection(null);
			}

			resetViews();

			setRevLimit(false);
			setRevLimitValue(null);
			setWaterTemperatureValue(null, true);
			setInjectionRateValue(null);
			setPowerVoltageValue(null);
			dispOffAFR();

			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			// Clearing the current device means the next onResume skips monitoring until a device
			// is chosen again.
			setCurrentDevice(null);
		}
		currentVoltForTemperature = 0;

		// stop keeping screen on
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**	 * デバイスリスト表示を開始する */
	@Override
	protected void showDeviceList() {
		setCurrentDevice(null);
		cmdTargetBluetooth = 11; // コマンドと接続先設定
		startConnectingToDevice();
	}

	/**	 * デバイスと接続を開始する */
	@Override
	protected void connectDevice() {
		// connect other device
		cmdTargetBluetooth = 11; // connection target
		startConnectingToDevice();
	}

	/** disconnect device */
	@Override
	protected void disconnectDevice() {
		// The base disconnect runs first; the timer is cancelled afterwards so no further read is
		// started.
		super.disconnectDevice();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Logger.v(LOG_TAG, "disconnectDevice");

		resetViews();
		engineSpeedView.requestRender();
		throttlePositionView.requestRender();
		dispOffAFR();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void toCelsius() {
		super.toCelsius();
		TextView tw = findViewById(R.id.waterTemperatureUnit);
		tw.setText(getString(R.string.unit_temperature));
	}

	@Override
	protected void toFahrenheit() {
		super.toFahrenheit();
		TextView tw = findViewById(R.id.waterTemperatureUnit);
		tw.setText(getString(R.string.unit_temperatureF));
	}

	@Override
	protected void toAFRate() {
		super.toAFRate();
		TextView tw = findViewById(R.id.afrateCaption);
		tw.setText(getString(swAFRate() ? R.string.name_lambda: R.string.name_afrate));
	}

	@Override
	protected void toLambda() {
		super.toLambda();
		TextView tw = findViewById(R.id.afrateCaption);
		tw.setText(getString(swAFRate() ? R.string.name_lambda : R.string.name_afrate));
	}

	/** Add menu option item */
	@Override
	protected void addOptionMenuItem(SubMenu subMenu) {
		super.addOptionMenuItem(subMenu);
		// The menu titles here are placeholders; the loop below sets the real titles from
		// resources by item id. The AF-rate entries are added only when the controller reports an
		// AF rate.
		subMenu.add(Menu.FIRST, R.id.action_disconnect_device, 14, "disconnect_device");
		subMenu.add(Menu.FIRST, R.id.action_connect_device, 13, "connect_device");
		subMenu.add(Menu.FIRST, R.id.action_to_celsius, 12, "to_celsius");
		subMenu.add(Menu.FIRST, R.id.action_to_fahrenheit, 11, "to_fahrenheit");
		if (getHasAFRate()) {
			subMenu.add(Menu.FIRST, R.id.action_to_afr, 13, "to_afr");
			subMenu.add(Menu.FIRST, R.id.action_to_lambda, 13, "to_lambda");
		}
		MenuItem item;
		// Every entry is shown as an action and enabled, whichever unit is currently active.
		for(int i = 0; i < subMenu.size(); i++) {
			item = subMenu.getItem(i);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			switch(item.getItemId()) {
				case R.id.action_to_celsius:
					item.setTitle(R.string.action_to_celsius);
					item.setEnabled(true);
					break;
				case R.id.action_to_fahrenheit:
					item.setTitle(R.string.action_to_fahrenheit);
					item.setEnabled(true);
					break;
				case R.id.action_to_afr:
					item.setTitle(R.string.action_to_afrate);
					item.setEnabled(true);
					break;
				case R.id.action_to_lambda:
					item.setTitle(R.string.action_to_lambda);
					item.setEnabled(true);
					break;
				case R.id.action_connect_device:
					// The connect and disconnect titles are format strings filled with the same
					// fixed argument.
					item.setTitle(getString(R.string.action_connect_enigma, "Semi-Full"));
					item.setEnabled(true);
					break;
				case R.id.action_disconnect_device:
					item.setTitle(getString(R.string.action_disconnect_enigma, "Semi-Full"));
					item.setEnabled(true);
					break;
			}
		}
	}

	/**
	 * get meter value from device
	 * @param reader read packet
	 */
	private void onStatusRead(StatusReader reader) {
		// do nothing while paused
		if (isPaused()) {
			// A reading that arrives after onPause is dropped and the views stay as they are.
			return;
		}

		RunningStatusAttribute attr = reader.getRunningStatusAttribute();
		Logger.v(LOG_TAG, "onStatusRead - value =  " + attr.engineSpeed);
		// set value into parameters
		EngineSpeedMeterParams params = (EngineSpeedMeterParams)engineSpeedRenderer.params;
		// The red zone follows the rev-limit value sent with each reading, so it can change while
		// the engine runs.
		params.setRedZoneValue(attr.revLimitValue);

		// The reading is clamped in place to the meter's maximum. For example, with a maximum of
		// 14000, a reading of 15200 is drawn at 14000, and the needle stops at the end of the
		// scale.
		if (attr.engineSpeed > params.getMaxValue()) {
			attr.engineSpeed = params.getMaxValue();
		}

		engineSpeedRenderer.setValue(attr.engineSpeed);
		engineSpeedView.requestRender();
		throttlePositionRenderer.setValue(attr.throttlePosition);
		throttlePositionView.requestRender();
		throttlePositionValueView.setText(String.valueOf(attr.throttlePosition));
		// Set rev Limit stage signal
		setRevLimit(attr.revLimitSwitch());
		// Set rev Limit signal value
		setRevLimitValue(attr.revLimitValue);
		// set Water temperature value
		float celsius;
		// Direct sensors send tenths of a degree Celsius, so a tempAnalog of 853 gives 85.3.
		if (hasDirectTemperature()) {
			celsius = attr.tempAnalog / 10.0F;
		} else {
			TemperatureConstant temperatureConstant = getTemperatureConstant();
			// For the other temperature codes the resistance input is first turned into a voltage,
			// using the previous voltage, and that voltage is then turned into degrees.
			currentVoltForTemperature = temperatureConstant.balanceVolt(attr.resAnalog, currentVoltForTemperature);
			celsius = temperatureConstant.temperatureWithVolt(currentVoltForTemperature, attr.engineRun());
		}
		// engineRun() decides whether the value is shown steady or blinking; see
		// setWaterTemperatureValue.
		setWaterTemperatureValue(celsius, attr.engineRun());
		// set Injection rate value
		setInjectionRateValue(attr.injectionRate);
		// set MAP indicator
		setMapIndicatorValue(attr.selectMap());
		// set Power voltage value
		setPowerVoltageValue(attr.powerVoltage);
		// Set AF-Rate display
		if (getHasAFRate()) {
			int afRate = attr.afRate;
			// The converter yields the display text and a rich flag. Rich readings are red in both
			// the text row and the chart, while normal ones are black in the row and white on the
			// chart.
			afValue = afValueConverter.getAFValue(afRate);
			setAFRateValue(afValue.text, afValue.rich ? Color.RED : Color.BLACK);
			afrChartRenderer.setAfAnalog(afRate);
			afrChartRenderer.setAfText(afValue.text);
			afrChartRenderer.setAfColor(afValue.rich ? Color.RED : Color.WHITE);
			afrChartView.requestRender();
		}

	}

	/** Reset meter value */
	private void resetViews() {
		// A null value makes each renderer draw its none state; for the engine speed that is the
		// not_connected text set at creation.
		engineSpeedRenderer.setValue(null);
		engineSpeedView.requestRender();
		throttlePositionRenderer.setValue(null);
		throttlePositionView.requestRender();
		throttlePositionValueView.setText(getString(R.string.value_none));
		setWaterTemperatureValue(null, true);
		setRevLimit(false);
		setRevLimitValue(null);
		setInjectionRateValue(null);
		setMapIndicatorValue(null);

		dispOffAFR();
	}

	/** schedule to read device status */
	private void scheduleToReadDeviceStatus(boolean now) {

		// end the previous Timer's thread, whose read has run, before replacing it
		if (timer != null) {
			// Cancelling ends the old Timer's thread. A Timer made with false is not a daemon, and
			// each status read would otherwise leave one more thread running.
			timer.cancel();
		}
		// schedule to read device status.
		timer = new Timer(false);
		// The task runs on the Timer's own background thread, not on the main thread, and runs
		// only once.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				readStatusFromDevice();
			}
		}, (now ? 0 : TIMER_PERIOD));
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}

	/** schedule to read device status (after delay past) */
	private void scheduleToReadDeviceStatus(int delayMS) {

		// end the previous Timer's thread, whose read has run, before replacing it
		if (timer != null) {
			timer.cancel();
		}
		// schedule to read device status.
		timer = new Timer(false);
		// Same one-shot scheduling as the boolean overload, but with a caller-given delay in
		// milliseconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				readStatusFromDevice();
			}
		}, delayMS);
	}

	/** レイアウト調整 */
	private void adjustLayouts() {

		Configuration config = getResources().getConfiguration();
		int width;
		int height;

		// ウィンドウ矩形を取得
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// On API 30 and later the bounds of the current window are used.
			final WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();

			width = metrics.getBounds().width();
			height = metrics.getBounds().height();
		}
		else {
			// SDKバージョン29以下では非推奨であるが従来の方法で対応
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Older APIs take the display size instead.
			Point point = new Point();
			display.getSize(point);
			width =  point.x;
			height = point.y;
		}

		int meterWidth;
		int borderHeight;
		float peakRatio;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.v(LOG_TAG, "adjustLayouts portrait");
			// 縦向きの場合、画面幅の80%をタコメータの大きさとする
			float screenWidth = width;
			// The portrait dial is 80% of the width; on a 1080-pixel-wide screen that is 864
			// pixels.
			meterWidth = (int)(screenWidth * 0.8F);

			// Measured height of the column the meters must fit in; it is 0 until layout has run.
			int leftHeight = findViewById(R.id.leftArea).getHeight();

			// 高さ合計
			int topHeight =
					findViewById(R.id.mapIndicater).getLayoutParams().height; // MAP表示領域
			topHeight +=
					findViewById(R.id.tachoThrottleBorder).getLayoutParams().height; // タコメーター領域
			// Adds 24% of the width, which is 0.6 × 0.4 of the screen width: with a 1080 width,
			// int(259.2) gives 259.
			topHeight += (int)(0.6F * screenWidth * 0.4F);
			topHeight +=
					findViewById(R.id.thtottlePositionMeterBorder).getLayoutParams().height; // スロットルポジション領域
			topHeight +=
					findViewById(R.id.thtottlePositionMeterCaption).getLayoutParams().height; // スロットルポジション - Caption
			topHeight +=
					findViewById(R.id.revLimit).getLayoutParams().height; // REV LIMIT
			topHeight += findViewById(R.id.waterTemperatureCaption).getLayoutParams().height;
			topHeight += findViewById(R.id.injectionRateCaption).getLayoutParams().height;
			topHeight +=
					findViewById(R.id.powerVoltageCaption).getLayoutParams().height;

			// The fixed 225 is five 45-pixel borders. If the meter, the fixed-height rows and
			// those borders fit the measured left column, the full-size layout is used.
			if (meterWidth + topHeight + 225 <= leftHeight) {
				// Full size: 45-pixel borders and a peak bar 3.5/5 of the screen width.
				borderHeight = 45;
				peakRatio = 3.5F;
			} else {
				// 余りが足りない場合、メータを70%に縮小し、余りを境界に割り当てる
				meterWidth = (int)(screenWidth * 0.7F);
				// Whatever is left after a 70% dial is split over the five borders. For example,
				// with width 1080, leftHeight 1800 and topHeight 800, the dial is 756 and each
				// border is (1800 − 756 − 800) / 5 = 48.
				borderHeight = (leftHeight - meterWidth - topHeight) / 5;
				// A negative share becomes 1 pixel; a share of exactly 0 stays 0.
				if (borderHeight < 0) {
					borderHeight = 1;
				}
				peakRatio = 3.0F;
			}
		} else {
			Logger.v(LOG_TAG, "adjustLayouts landscape");
			// 横向きの場合、画面高の64%をタコメータの大きさとする
			meterWidth = (int)(height * 0.64F);
			// In landscape the dial is 64% of the window height, so 691 for a 1080-pixel height,
			// and the borders stay at 45.
			borderHeight = 45;
			peakRatio = 3.0F;
		}
		Logger.v(LOG_TAG, "adjustLayouts width/ height -" + meterWidth + "/" + height);

		// set meter size
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(meterWidth, meterWidth);
		// The dial view is square, meterWidth on each side, and centred in its parent.
		params.gravity = Gravity.CENTER;
		engineSpeedView.setLayoutParams(params);


		// set peak meter size
		int peakMeterWidth;

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.v(LOG_TAG, "adjustLayouts portrait");
			// 縦向きの場合、画面幅に比率/5を掛けた幅、高さは幅の40%になる
			peakMeterWidth = (int) (width * (peakRatio / 5.0F));
		} else {
			final int RIGHT_MARGIN = 20;
			final float HEIGHT_PERCENT = 0.80F;

			// 横向きの場合、タコメータの右側の残り幅になる
			peakMeterWidth = width - meterWidth - RIGHT_MARGIN;
			// Landscape peak width is what remains right of the dial less 20 pixels, capped at 80%
			// of the height. For example, 2340 − 691 − 20 = 1629 is capped to 864 when the height
			// is 1080.
			if (peakMeterWidth > height * HEIGHT_PERCENT) {
				peakMeterWidth = (int)(height * HEIGHT_PERCENT);
			}
		}


		params = new LinearLayout.LayoutParams(peakMeterWidth, peakMeterWidth);
		// The bar's height is 40% of its width, so a 756-pixel bar is 302 pixels tall.
		params.height = (int)(params.width * 0.4F);
		throttlePositionView.setLayoutParams(params);

		// set border width
		params = (LinearLayout.LayoutParams)findViewById(R.id.thtottlePositionMeterBorder).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.thtottlePositionMeterBorder).setLayoutParams(params);
		// set Head width
		params = (LinearLayout.LayoutParams)findViewById(R.id.thtottlePositionMeterHead).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.thtottlePositionMeterHead).setLayoutParams(params);
		// set Rev Lim width
		params = (LinearLayout.LayoutParams)findViewById(R.id.revLimitArea).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.revLimitArea).setLayoutParams(params);
		// set temperature width
		params = (LinearLayout.LayoutParams)findViewById(R.id.waterTemperatureLayout).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.waterTemperatureLayout).setLayoutParams(params);
		// set injection rate width
		params = (LinearLayout.LayoutParams)findViewById(R.id.injectionRateLayout).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.injectionRateLayout).setLayoutParams(params);
		// set injection power voltage width
		params = (LinearLayout.LayoutParams)findViewById(R.id.powerVoltageLayout).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.powerVoltageLayout).setLayoutParams(params);
		// set AF-Rate parameter width
		params = (LinearLayout.LayoutParams)findViewById(R.id.afrateLayout).getLayoutParams();
		params.width = peakMeterWidth;
		findViewById(R.id.afrateLayout).setLayoutParams(params);
		// set AfChart width
		params = (LinearLayout.LayoutParams)findViewById(R.id.afrChartArea).getLayoutParams();
		// The chart column is 15% wide and 80% tall of the dial, and is centred against it. With
		// an 864-pixel dial: width 129, height 691, top margin (864 − 691) / 2 = 86.
		if (getHasAFRate()) {
			params.width = meterWidth * 15 / 100;
			params.height = meterWidth * 80 / 100;
			// This reads the height of the dial's layout params set just above, so it equals
			// meterWidth.
			params.topMargin = (engineSpeedView.getLayoutParams().height - params.height) / 2;
		} else {
			params.width = 0;
			params.height = 0;
		}
		findViewById(R.id.afrChartArea).setLayoutParams(params);
		// Without an AF rate the chart area is both zero-sized and gone, so it takes no space.
		findViewById(R.id.afrChartArea).setVisibility(getHasAFRate() ? View.VISIBLE : View.GONE);
		findViewById(R.id.afrChartView).setVisibility(getHasAFRate() ? View.VISIBLE : View.GONE);

		// Only portrait uses the computed border height; in landscape the five borders keep their
		// layout heights.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// set border thickness of RevLimit, Water Temperature, Injection rate, Power Voltage
			params = (LinearLayout.LayoutParams) findViewById(R.id.throttleRevLimitBorder).getLayoutParams();
			params.height = borderHeight;
			findViewById(R.id.throttleRevLimitBorder).setLayoutParams(params);
			// set at same height
			params = (LinearLayout.LayoutParams) findViewById(R.id.revLimitTemperatureBorder).getLayoutParams();
			params.height = borderHeight;
			findViewById(R.id.revLimitTemperatureBorder).setLayoutParams(params);

			// set at same height
			params = (LinearLayout.LayoutParams) findViewById(R.id.temperatureInjectionRateBorder).getLayoutParams();
			params.height = borderHeight;
			findViewById(R.id.temperatureInjectionRateBorder).setLayoutParams(params);

			// set at same height
			params = (LinearLayout.LayoutParams) findViewById(R.id.injectionRateVoltageBorder).getLayoutParams();
			params.height = borderHeight;
			findViewById(R.id.injectionRateVoltageBorder).setLayoutParams(params);
			// set at same height
			params = (LinearLayout.LayoutParams) findViewById(R.id.voltageAFRateBorder).getLayoutParams();
			params.height = borderHeight;
			findViewById(R.id.voltageAFRateBorder).setLayoutParams(params);
		} // if PORT

	}

	/** set flag of Rev Limit (Rev Limit must be red) */
	private void setRevLimit(boolean hasRevLimit) {
		TextView tw = findViewById(R.id.revLimit);
		if (hasRevLimit) {
			tw.setBackgroundColor(Color.RED);
		} else {
			// An inactive rev limit is shown in a very dark red (red component 0x3f) rather than
			// being hidden.
			tw.setBackgroundColor(Color.argb(0xff,0x3f,0,0));
		}
	}

	/** set value for Rev Limit */
	private void setRevLimitValue(Integer value) {
		TextView tw = findViewById(R.id.revLimitValue);
		if (value == null) {
			tw.setText(R.string.no_content);
		} else {
			tw.setText(String.valueOf(value));
		}
	}

	/** set Water temperature value */
	private void setWaterTemperatureValue(Float value, boolean engOn) {
		TextView tw = findViewById(R.id.waterTemperatureValue);
		// A null value blanks the number but still refreshes the unit text below.
		if (value == null) {
			tw.setText("");
		} else {
			// Celsius is clamped to −40…180 before conversion, so a Fahrenheit display ranges from
			// −40 to 356.
			if (value > 180) {
				value = 180F;
			}
			if (value < -40) {
				value = -40F;
			}
			// Fahrenheit is value × 1.8 + 32, rounded; 90 °C shows as 194.
			tw.setText(String.valueOf(swTemperature()
					? Math.round(value * 1.8f + 32) : Math.round(value)));
			// While the engine runs, the text is fully opaque. When it stops, the alpha counter
			// climbs by 50 per reading and wraps to 0 once it passes 511, and values above 255 are
			// mirrored, so the number fades out and back in. For example, starting from 255 it
			// shows 206, 156, 106, 56, 6 and 0, then 50, 100 and so on.
			if (engOn) {
				temperatureAlpha = 255;
			} else {
				temperatureAlpha += 50;
				if (temperatureAlpha > 511) {
					temperatureAlpha = 0;
				}
			}
			int onAlpha = (temperatureAlpha > 255)
					? (511 - temperatureAlpha) : temperatureAlpha;
			tw.setTextColor(Color.argb(onAlpha, 0x00, 0x00, 0x00));
		}
		tw = findViewById(R.id.waterTemperatureUnit);
		tw.setText(getString(swTemperature() ? R.string.unit_temperatureF : R.string.unit_temperature));
	}

	/** set Injection rate value */
	private void setInjectionRateValue(Integer value) {
		TextView tw = findViewById(R.id.injectionRateValue);
		if (value == null) {
			tw.setText(R.string.no_content);
		} else {
			// The device sends tenths, so 125 is shown as "12.5"; the decimal mark follows the
			// default locale.
			tw.setText(String.format("%.1f", ((float)value / 10)));
		}
	}

	/** set Map indicator */
	private void setMapIndicatorValue(Integer value) {
		TextView tw = findViewById(R.id.mapIndicater);
		BaseApplication application = (BaseApplication)getApplication();

		// The indicator stays blank until the application has a model as well as a value.
		if (value == null || application.getModel() == null) {
			tw.setText("");
			return;
		}

		// Only 1 selects the map1 label; every other number shows map0.
		if (value == 1) {
			tw.setText(R.string.indicate_map1);
		} else {
			tw.setText(R.string.indicate_map0);
		}
	}

	/** set power voltage value */
	private void setPowerVoltageValue(Integer value) {
		TextView tw = findViewById(R.id.powerVoltageValue);
		if (value == null) {
			tw.setText(R.string.no_content);
		} else {
			// Same tenths format as the injection rate: 138 shows as "13.8".
			tw.setText(String.format("%.1f", ((float)value / 10)));
		}
	}

	/** set AF-Rate value */
	private void setAFRateValue(String view, int color) {
		TextView tw = findViewById(R.id.afrateValue);
		// The caller chooses the colour; readings pass red for rich mixtures and black otherwise.
		tw.setText(view);
		tw.setTextColor(color);
	}

	/**
	 * create renderer(engine speed)
	 *
	 * create only one renderer
	 * @return
	 */
	private AnalogMeter createEngineSpeedRenderer() {
		// Returns the existing renderer if one is already assigned, so a second call never
		// replaces the one attached to the surface.
		if (engineSpeedRenderer != null) {
			return engineSpeedRenderer;
		}

		AnalogMeter r = new AnalogMeter();
		// Font sizes are given in dp and converted to pixels for this display.
		r.setScaleFontSize(pxFromDpi(16));
		r.setValueFontSize(pxFromDpi(24));
		r.setNoneValue(getString(R.string.not_connected));

		return r;
	}

	/**
	 * create renderer(ThrottlePosition)
	 *
	 * create only one renderer
	 * @return
	 */
	private PeakMeter createThrottlePositionRenderer() {
		if (throttlePositionRenderer != null) {
			return throttlePositionRenderer;
		}

		PeakMeter r = new PeakMeter();
		// Only the scale font is set here; the bar's value is shown in the separate text view
		// instead.
		r.setScaleFontSize(pxFromDpi(16));

		return r;
	}

	/** convert dpi to px */
	private int pxFromDpi(int dpi) {
		// Conversion is delegated to DeviceUtils using this activity's display metrics.
		return DeviceUtils.dpiToPx(dpi, this);
	}

	private boolean hasDirectTemperature() {
		// Codes 1, 4, 5 and 6 deliver degrees directly in tempAnalog. Codes 2, 3 and any other
		// code go through the resistance-to-voltage conversion in onStatusRead.
		switch (whichTemperature()) {
			case 1:
			case 4:
			case 5:
			case 6:
				return true;
			case 2:
			case 3:
			default:
				return false;
		}
	}

	protected void dispOffAFR() {
		// Without an AF rate the chart and value row are hidden, so there is nothing to clear.
		if (!getHasAFRate()) {return;}
		// Returns the chart to zero with empty black text and redraws it, then blanks the AF-rate
		// value row.
		afrChartRenderer.setAfAnalog(0);
		afrChartRenderer.setAfText("");
		afrChartRenderer.setAfColor(Color.BLACK);
		afrChartView.requestRender();
		TextView tw = findViewById(R.id.afrateValue);
		tw.setText("");
	}

}
