package br.net.ralredex.api.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Trabalho periódico do WorkManager (agendado por OSEController.startScheduler): roda um passo
 * do OSEWorkConsumer e espera o ciclo de comunicação terminar.
 */
public class OSEWorkManager2 extends Worker {

	private static final Logger LOG = Logs.of(OSEWorkManager2.class);

	private static final long TEMPO_MAXIMO = 5 * 60 * 1000;

	public OSEWorkManager2(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		try {
			OSEWorkConsumer consumer = new OSEWorkConsumer(getApplicationContext());
			consumer.doWork();
			consumer.aguardarFim(TEMPO_MAXIMO);
			return Result.success();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return Result.retry();
		}
	}
}
