/*
 * Drives continuous GPS logging from start to stop in Robolectric. Logging is started through
 * ScriptBroker, the service it started is created by hand, and a simulated fix must end up on the
 * CommManager send queue as a GPS message. The scheduled alarm is then fired by hand into
 * AlarmGpsReceiver. Stopping must remove the notification, stop the service and leave no alarm.
 * CommManager and OSEController are static shared state, so the test reads and sets the queue and
 * the GPS flag directly.
 */
package br.net.ralredex.api.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import br.net.ralredex.api.comm.CommManager;
import br.net.ralredex.api.comm.CommMessage;
import br.net.ralredex.api.location.DevicesGeoTest;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.receivers.AlarmGpsReceiver;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Rastreamento contínuo: startGpsLogging → GpsLoggingService (fila de envio + alarme) → stopGpsLogging. */
@RunWith(RobolectricTestRunner.class)
public class DevicesGpsLoggingTest {

	/** O serviço que o sistema criaria para a intent que o código iniciou (antes dela pode vir a do OSEService). */
	private static ServiceController<GpsLoggingService> iniciar(Application app) {
		// Started-service intents are taken in order. The loop drops any that are not for
		// GpsLoggingService, so on return the queue has moved past that intent.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!GpsLoggingService.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		// Delivers the intent as a start command with flags 0 and start id 1.
		return Robolectric.buildService(GpsLoggingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void trackingQueuesThePositionRearmsItsAlarmAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = DevicesGeoTest.aparelho(app);
		// The GPS flag is set on the shared controller before logging starts.
		OSEController.getController().isGPS = true;
		ScriptBroker.startGpsLogging(60000);
		ServiceController<GpsLoggingService> servico = iniciar(app);
		shadowOf(lm).simulateLocation(DevicesGeoTest.fix(-23.5505, -46.6333));
		shadowOf(Looper.getMainLooper()).idle();
		// A single fix is enough: by now the service has removed its location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// Na fila, antes da posição, pode estar o aviso de GPS ligado.
		CommMessage msg = CommManager.getNext();
		// Each earlier message is deleted so that getNext moves on, until one whose first byte is
		// the GPS message type.
		while (msg.data[0] != GeoBroker.MENSAGEM_GPS) {
			CommManager.deleteById(msg.recordId);
			msg = CommManager.getNext();
		}
		// The coordinates begin 21 bytes in, after the type byte, a 4-byte field and two 8-byte
		// fields. The stream's end is clamped to the end of the array.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg.data, 1 + 4 + 8 + 8, msg.data.length));
		assertEquals(-23.5505, in.readDouble(), 1e-9);
		assertEquals(-46.6333, in.readDouble(), 1e-9);
		// After the coordinates come an int (5 for this fix) and the provider name.
		assertEquals(5, in.readInt());
		assertEquals("gps", in.readUTF());

		// O alarme (disparo único) volta ao serviço com o mesmo intervalo.
		ShadowAlarmManager alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's saved intent is delivered to the receiver by hand.
		new AlarmGpsReceiver().onReceive(app, shadowOf(alarmes.getNextScheduledAlarm().operation).getSavedIntent());
		// The earlier start intents were taken by iniciar, so the next one is the restart from the
		// receiver.
		assertEquals(60000, shadowOf(app).getNextStartedService().getIntExtra("INTERVAL", 0));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Logging shows exactly one notification, and stopping removes it.
		assertEquals(1, shadowOf(nm).size());
		ScriptBroker.stopGpsLogging();
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(servico.get()).isStoppedBySelf());
		// Stopping also cancels the pending alarm.
		assertNull(alarmes.getNextScheduledAlarm());
		servico.destroy();
	}
}
