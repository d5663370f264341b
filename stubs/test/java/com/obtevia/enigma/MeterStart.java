package com.obtevia.enigma;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtevia.enigma.opengl.AfrChartRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * The start, doing the host's part (Robolectric plays Android) and a user's taps: pairs the
 * stand-in controller, launches MeterActivity as the launcher does, taps connect, picks the
 * controller and keeps the main looper going while the app polls, printing the screen after each
 * read and once more when the link ends. -Dorientation=land, -Dreadings=FILE and
 * -Dtap=action_to_fahrenheit,... (tapped after the first read) change what it does.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterStart {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("orientation", "port"));
		StandInController controller = new StandInController(
				Files.readAllLines(Paths.get(System.getProperty("readings", "stubs/test/readings.txt"))));
		controller.start();
		MeterActivity activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
		System.out.println(screen(activity));
		connect(activity);
		for (int read = 0; activity.getCurrentDevice() != null; read++) {
			read(activity);
			System.out.println(screen(activity));
			if (read == 0 && !System.getProperty("tap", "").isEmpty()) {
				for (String name : System.getProperty("tap").split(",")) {
					tap(activity, activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
				}
				System.out.println(screen(activity));
			}
		}
	}

	/** Taps the menu's connect item and picks the first bonded device */
	static void connect(MeterActivity activity) {
		tap(activity, R.id.action_connect_device);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** @return the options menu's items, as the activity makes them */
	static Menu menu(MeterActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.getItem(0).getSubMenu();
	}

	/** Taps an item of the options menu; fails when the menu has none with that id */
	static void tap(MeterActivity activity, int id) {
		activity.onOptionsItemSelected(menu(activity).findItem(id));
	}

	/** Keeps the main looper going until the next read is shown or the link has ended */
	static void read(MeterActivity activity) {
		Timer last = activity.timer;
		idleUntil(() -> activity.timer != last || activity.getCurrentDevice() == null);
	}

	static void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); idle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	static void idle() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(MeterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean screenKeptOn(MeterActivity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	static boolean shown(MeterActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** @return what the screen shows */
	static String screen(MeterActivity a) {
		StringBuilder s = new StringBuilder("---- ").append(a.getActionBar().getTitle()).append(" | ")
				.append(a.getActionBar().getSubtitle())
				.append(screenKeptOn(a) ? " | screen kept on" : "");
		s.append("\ntacho: ").append(a.engineSpeedRenderer.value == null
				? a.engineSpeedRenderer.noneValue : a.engineSpeedRenderer.value + " rpm")
				.append(", red zone from ").append(a.engineSpeedRenderer.params.redZoneValue);
		s.append("\nthrottle: ").append(a.throttlePositionRenderer.value).append(" (")
				.append(text(a, R.id.thtottlePositionMeterValue)).append(")");
		s.append("\n").append(text(a, R.id.revLimit)).append(String.format(" lamp #%06X: ",
				((ColorDrawable) a.findViewById(R.id.revLimit).getBackground()).getColor() & 0xFFFFFF))
				.append(text(a, R.id.revLimitValue));
		s.append("\n").append(text(a, R.id.mapIndicater));
		int[][] rows = {
				{R.id.waterTemperatureLayout, R.id.waterTemperatureCaption, R.id.waterTemperatureValue,
						R.id.waterTemperatureUnit},
				{R.id.injectionRateLayout, R.id.injectionRateCaption, R.id.injectionRateValue},
				{R.id.powerVoltageLayout, R.id.powerVoltageCaption, R.id.powerVoltageValue},
				{R.id.afrateLayout, R.id.afrateCaption, R.id.afrateValue}};
		for (int[] row : rows) {
			if (shown(a, row[0])) {
				s.append("\n").append(text(a, row[1])).append(":");
				for (int i = 2; i < row.length; i++) {
					TextView value = a.findViewById(row[i]);
					s.append(" ").append(value.getText());
					if (value.getCurrentTextColor() != ((TextView) a.findViewById(row[1])).getCurrentTextColor()) {
						s.append(String.format(" (#%08X)", value.getCurrentTextColor()));
					}
				}
			}
		}
		if (shown(a, R.id.afrChartView)) {
			AfrChartRenderer chart = chart(a);
			s.append("\nAF chart: ").append(chart.value).append(" ").append(chart.afText)
					.append(String.format(" #%08X", chart.afColor));
		}
		return s.toString();
	}

	/** @return the activity's AF chart renderer, which it keeps to itself */
	static AfrChartRenderer chart(MeterActivity activity) {
		try {
			Field field = MeterActivity.class.getDeclaredField("afrChartRenderer");
			field.setAccessible(true);
			return (AfrChartRenderer) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
