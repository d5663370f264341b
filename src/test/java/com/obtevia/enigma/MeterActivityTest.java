package com.obtevia.enigma;

import static com.obtevia.enigma.MeterStart.read;
import static com.obtevia.enigma.MeterStart.screenKeptOn;
import static com.obtevia.enigma.MeterStart.shown;
import static com.obtevia.enigma.MeterStart.tap;
import static com.obtevia.enigma.MeterStart.text;
import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitCallback;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.StatusReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MeterActivityTest {

	/** Socket 7, model SF-1, coolant from tenths, every row shown */
	private static final String HANDSHAKE = "7,SF-1,1,1,1,1,1";
	private static final String READING = "900,0,7500,2,853,0,12,138,147";

	private StandInController controller;
	private ActivityController<MeterActivity> launch;
	private MeterActivity activity;

	/** Launches the meter beside the stand-in controller */
	private void launch(String... readings) {
		controller = new StandInController(Arrays.asList(readings));
		controller.start();
		launch = Robolectric.buildActivity(MeterActivity.class).setup();
		activity = launch.get();
	}

	/** Connects as a user does and waits for the first read */
	private void connect(String... readings) {
		launch(readings);
		MeterStart.connect(activity);
		read(activity);
	}

	private int textColor(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	private int lampColor() {
		return ((ColorDrawable) activity.findViewById(R.id.revLimit).getBackground()).getColor();
	}

	@Test
	public void opensInEachOrientationWithItsLayoutTitleAndMenu() {
		for (String orientation : new String[] {"port", "land"}) {
			RuntimeEnvironment.setQualifiers(orientation);
			activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
			assertEquals(orientation.equals("port"), activity.findViewById(R.id.leftArea) != null);
			assertEquals("Meter", activity.getActionBar().getTitle());
			assertEquals("Not connected", activity.getActionBar().getSubtitle());
			assertEquals("Connect Semi-Full",
					MeterStart.menu(activity).findItem(R.id.action_connect_device).getTitle().toString());
			assertNull(MeterStart.menu(activity).findItem(R.id.action_to_lambda));
			assertNull(activity.engineSpeedRenderer.value);
			assertFalse(shown(activity, R.id.waterTemperatureLayout));
		}
	}

	@Test
	public void connectsReadsAndDropsTheLinkWhenTheReadingsRunOut() {
		launch(HANDSHAKE, READING);
		MeterStart.connect(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
		read(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertEquals("Enigma stand-in", activity.getActionBar().getSubtitle());
		assertTrue(screenKeptOn(activity));
		assertEquals(7, activity.getConnectionSocketNo());
		assertEquals("SF-1", ((BaseApplication) activity.getApplication()).getModel());
		assertEquals(900, (int) activity.engineSpeedRenderer.value);
		read(activity);
		assertNull(activity.getCurrentDevice());
		assertNull(activity.getBluetoothConnection());
		assertNull(activity.engineSpeedRenderer.value);
		assertFalse(screenKeptOn(activity));
		assertEquals("Not connected", activity.getActionBar().getSubtitle());
	}

	@Test
	public void aFailedConnectionShowsTheDeviceListAgain() throws IOException {
		launch(HANDSHAKE);
		controller.device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		MeterStart.connect(activity);
		ShadowAlertDialog.reset();
		MeterStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(activity.getCurrentDevice());
	}

	@Test
	public void pollsUntilPausedOnOneTimerAndReconnectsOnResume() throws InterruptedException {
		launch(HANDSHAKE, READING, READING, READING);
		activity.setCurrentDevice(controller.device);
		launch.pause().resume();
		read(activity);
		Timer polled = activity.timer;
		read(activity);
		assertThrows(IllegalStateException.class, () -> polled.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		launch.pause();
		int answered = controller.answered;
		Thread.sleep(300);
		MeterStart.idle();
		assertEquals(answered, controller.answered);
		launch.resume();
		read(activity);
		assertEquals(answered + 1, controller.answered);
	}

	@Test
	public void transmitsPassShortRepliesAndRefuseWrongSocketsAndBadReplies() {
		launch(HANDSHAKE, "3000,25", "x");
		MeterStart.connect(activity);
		read(activity);
		assertEquals(3000, (int) activity.engineSpeedRenderer.value);
		assertEquals("25", text(activity, R.id.thtottlePositionMeterValue));
		launch.pause();
		DeviceTransmitError[] refused = new DeviceTransmitError[1];
		new StatusReader(new SocketStringTransmit(activity.getBluetoothConnection()), new DeviceTransmitCallback() {
			public void onStatus(AbstractDeviceTransmit transmit, int status) {
			}

			public void onCompleted(AbstractDeviceTransmit transmit) {
			}

			public void onInCompleted(AbstractDeviceTransmit transmit) {
			}

			public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error) {
				refused[0] = error;
			}
		}, 99).start();
		MeterStart.idleUntil(() -> refused[0] != null);
		assertEquals("refused: E", refused[0].getMessage());
		launch.resume();
		read(activity);
		assertNull(activity.getCurrentDevice());
		assertEquals("-", text(activity, R.id.revLimitValue));
	}

	@Test
	public void disconnectStopsPollingAndShowsNotConnected() {
		launch(HANDSHAKE, READING, READING, READING);
		MeterStart.connect(activity);
		read(activity);
		tap(activity, R.id.action_disconnect_device);
		assertNull(activity.timer);
		assertNull(activity.getBluetoothConnection());
		assertNull(activity.engineSpeedRenderer.value);
		assertFalse(screenKeptOn(activity));
	}

	@Test
	public void showsTheReadings() {
		connect(HANDSHAKE, "11000,100,7500,7,853,0,125,138,135", "900,0,7400,0,853,0,12,138,147");
		assertEquals(10000, (int) activity.engineSpeedRenderer.value);
		assertEquals(7500, (int) activity.engineSpeedRenderer.params.redZoneValue);
		assertEquals(100, (int) activity.throttlePositionRenderer.value);
		assertEquals(Color.RED, lampColor());
		assertEquals("Coolant", text(activity, R.id.waterTemperatureCaption));
		assertEquals("85", text(activity, R.id.waterTemperatureValue));
		assertEquals(0xFF000000, textColor(R.id.waterTemperatureValue));
		assertEquals("12.5", text(activity, R.id.injectionRateValue));
		assertEquals("13.8", text(activity, R.id.powerVoltageValue));
		assertEquals("MAP 1", text(activity, R.id.mapIndicater));
		assertEquals("13.5", text(activity, R.id.afrateValue));
		assertEquals(Color.RED, textColor(R.id.afrateValue));
		assertEquals("13.5", MeterStart.chart(activity).afText);
		read(activity);
		assertEquals("7400", text(activity, R.id.revLimitValue));
		assertEquals(Color.argb(0xff, 0x3f, 0, 0), lampColor());
		assertEquals("MAP 0", text(activity, R.id.mapIndicater));
		assertEquals(Color.argb(206, 0, 0, 0), textColor(R.id.waterTemperatureValue));
		assertEquals(Color.BLACK, textColor(R.id.afrateValue));
	}

	@Test
	public void smoothsTheResistiveSensorAndHidesWhatTheControllerHasNot() {
		connect("7,SF-1,2,1,0,0,0", "900,0,7500,2,0,512,12,138,147", "900,0,7500,2,0,300,12,138,147");
		assertEquals("Oil", text(activity, R.id.waterTemperatureCaption));
		assertEquals("25", text(activity, R.id.waterTemperatureValue));
		read(activity);
		assertEquals("30", text(activity, R.id.waterTemperatureValue));
		assertFalse(shown(activity, R.id.injectionRateLayout));
		assertFalse(shown(activity, R.id.powerVoltageLayout));
		assertFalse(shown(activity, R.id.afrateLayout));
		assertFalse(shown(activity, R.id.afrChartView));
		assertNull(MeterStart.menu(activity).findItem(R.id.action_to_afr));
	}

	@Test
	public void unitSwitchesChangeTheRowsAndAreKept() {
		connect(HANDSHAKE, READING, "900,0,7500,2,853,0,12,138,160");
		tap(activity, R.id.action_to_fahrenheit);
		tap(activity, R.id.action_to_lambda);
		assertEquals("°F", text(activity, R.id.waterTemperatureUnit));
		assertEquals("λ", text(activity, R.id.afrateCaption));
		read(activity);
		assertEquals("186", text(activity, R.id.waterTemperatureValue));
		assertEquals("1.09", text(activity, R.id.afrateValue));
		activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
		assertEquals("°F", text(activity, R.id.waterTemperatureUnit));
		assertEquals("λ", text(activity, R.id.afrateCaption));
		tap(activity, R.id.action_to_celsius);
		tap(activity, R.id.action_to_afr);
		assertEquals("°C", text(activity, R.id.waterTemperatureUnit));
		assertEquals("AFR", text(activity, R.id.afrateCaption));
	}

	@Test
	public void sizesFollowTheWindow() {
		String[] qualifiers = {"w320dp-h470dp-port", "w320dp-h1000dp-port", "w470dp-h320dp-land"};
		int[] meters = {224, 256, 204};
		for (int i = 0; i < qualifiers.length; i++) {
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
			activity.onWindowFocusChanged(true);
			assertEquals(qualifiers[i], meters[i], activity.engineSpeedView.getLayoutParams().width);
			assertEquals(0, activity.findViewById(R.id.afrChartArea).getLayoutParams().width);
		}
	}
}
