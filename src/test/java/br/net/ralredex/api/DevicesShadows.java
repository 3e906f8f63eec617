/*
 * Replaces device services the tests touch with test-controlled static state: every Geocoder
 * answers from one shared address list, PendingIntent creation enforces the mutability-flag rule,
 * a MIFARE Classic card lives in a static block array behind the real MifareClassic class, and a
 * MediaStore-like provider serves photos from a static list. All state is static, so it is shared
 * by every instance and persists between tests unless reset. cartao() rebuilds the card, and the
 * provider's onCreate empties the photo list. Call cartao() before aproximar(), because the
 * dispatched intent carries the tag that cartao() returns.
 */
package br.net.ralredex.api;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

/** Shadows e provedor dos testes de dispositivos, para o que o Robolectric não traz. */
public final class DevicesShadows {

	/** Todo Geocoder criado pelo código devolve estes endereços (o do Robolectric guarda a resposta por instância). */
	@Implements(Geocoder.class)
	public static class Geocoders {
		/**
		 * Shared by every Geocoder and never cleared here, so a test that fills it should reset it
		 * for the next test.
		 */
		public static List<Address> enderecos = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Returns a copy of the whole list and ignores the coordinates and max, so callers
			// that edit the result leave the configured addresses unchanged.
			return new ArrayList<>(enderecos);
		}
	}

	/** A regra que o ShadowPendingIntent não aplica: com targetSdk 31+, FLAG_IMMUTABLE ou FLAG_MUTABLE é obrigatório. */
	@Implements(PendingIntent.class)
	public static class PendingIntentsS extends ShadowPendingIntent {
		/**
		 * Returns flags unchanged when either mutability bit is set. For example,
		 * FLAG_UPDATE_CURRENT alone throws, while FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE passes.
		 */
		static int conferir(int flags) {
			if ((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
				throw new IllegalArgumentException("Targeting S+ requires FLAG_IMMUTABLE or FLAG_MUTABLE");
			}
			return flags;
		}

		@Implementation
		protected static PendingIntent getActivity(Context context, int code, Intent intent, int flags) {
			// Checks the flags first, then uses the parent shadow's implementation. Only
			// getActivity and getBroadcast enforce the rule here.
			return ShadowPendingIntent.getActivity(context, code, intent, conferir(flags));
		}

		@Implementation
		protected static PendingIntent getBroadcast(Context context, int code, Intent intent, int flags) {
			return ShadowPendingIntent.getBroadcast(context, code, intent, conferir(flags));
		}
	}

	/** Um cartão MIFARE Classic 1K sob o MifareClassic real: autenticar (0x60, chave A), ler (0x30), gravar (0xA0). */
	@Implements(className = "android.nfc.tech.BasicTagTechnology")
	public static class Mifare {
		/** 64 blocos de 16 bytes; o último de cada setor traz a chave A. */
		public static byte[][] blocos;
		public static Tag tag;
		/**
		 * The sector currently authenticated, or -1 when there is none; a read or write is allowed
		 * only inside this sector.
		 */
		private static int autenticado;
		/**
		 * The BasicTagTechnology being shadowed, whose private mTag and mSelectedTechnology fields
		 * connect and close read by reflection.
		 */
		@RealObject
		private Object real;

		/** Cartão novo, com a chave de transporte (FF..FF) em todos os setores. */
		public static Tag cartao() {
			blocos = new byte[64][16];
			// Writes the default key into the trailer block of each of the 16 sectors; all other
			// blocks stay zero.
			for (int setor = 0; setor < 16; setor++) {
				chaveA(setor, MifareClassic.KEY_DEFAULT);
			}
			// Drops any authentication left over from a previous card.
			autenticado = -1;
			Bundle nfcA = new Bundle();
			nfcA.putShort("sak", (short) 0x08);
			nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
			// The extras bundles are positional with the tech list: the first, carrying sak and
			// atqa, goes with the first entry, and the second is empty. The tag is kept in the
			// static field so aproximar can dispatch it.
			return tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA2, 0x19, 0x5C}, new int[]{1, 8}, new Bundle[]{nfcA, new Bundle()}, 0L);
		}

		public static void chaveA(int setor, byte[] chave) {
			// Copies the first six bytes of chave into the sector's trailer block (sector 2 →
			// block 11). blocos must already exist, so call cartao() first.
			System.arraycopy(chave, 0, blocos[setor * 4 + 3], 0, 6);
		}

		/** O sistema entrega o cartão à tela pelo PendingIntent do despacho em primeiro plano. */
		public static void aproximar(Application app, ActivityController<? extends Activity> tela) throws Exception {
			// Takes the PendingIntent the screen registered for foreground dispatch; the screen
			// must have enabled foreground dispatch, or there is no intent to send.
			PendingIntent pi = Shadows.shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
			pi.send(app, 0, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
			// Sending the PendingIntent only records the activity start; the recorded intent is
			// then handed to the already running screen through newIntent.
			tela.newIntent(Shadows.shadowOf(app).getNextStartedActivity());
		}

		@Implementation
		protected void connect() {
			// Instead of running the real connect, records the selected technology as connected on
			// the Tag itself.
			Tag t = ReflectionHelpers.getField(real, "mTag");
			t.setConnectedTechnology(ReflectionHelpers.getField(real, "mSelectedTechnology"));
		}

		@Implementation
		protected void close() {
			((Tag) ReflectionHelpers.getField(real, "mTag")).setTechnologyDisconnected();
		}

		@Implementation
		protected byte[] transceive(byte[] cmd, boolean raw) throws IOException {
			// cmd[1] is the block number, read as unsigned.
			int bloco = cmd[1] & 0xff;
			if (cmd[0] == 0x60) {
				// Key bytes cmd[6..11] must equal the first six bytes of the sector trailer; for
				// block 9 the sector is 2 and the trailer is block 11. Bytes 2 to 5 are not
				// checked.
				boolean ok = Arrays.equals(Arrays.copyOfRange(cmd, 6, 12), Arrays.copyOf(blocos[bloco / 4 * 4 + 3], 6));
				// A failed attempt also drops any earlier authentication, and a successful one
				// replaces it with the new sector.
				autenticado = ok ? bloco / 4 : -1;
				if (!ok) throw new IOException("autenticação recusada");
				return new byte[0];
			}
			// Every command other than authenticate needs its block to lie in the authenticated
			// sector.
			if (bloco / 4 != autenticado) throw new IOException("setor não autenticado");
			// Returns a copy, so the caller cannot change the stored block.
			if (cmd[0] == 0x30) return blocos[bloco].clone();
			// Any other command is stored as a write of the 16 bytes cmd[2..17].
			blocos[bloco] = Arrays.copyOfRange(cmd, 2, 18);
			return new byte[0];
		}
	}

	/** A galeria (MediaStore, autoridade "media"): fotos da câmera do aparelho, por DATE_TAKEN, _ID e arquivo. */
	public static class Galeria extends ContentProvider {
		/**
		 * Each row is {id, absolute path, date taken}, oldest first.
		 */
		public static final List<Object[]> fotos = new ArrayList<>();

		/** Grava um JPEG de cor lisa como foto tirada em quando. */
		public static void adicionar(File pasta, long quando, int cor) throws IOException {
			// The name comes from the timestamp, so two photos with the same quando share one file
			// and the later one overwrites it.
			File arquivo = new File(pasta, "IMG_" + quando + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(cor);
			try (FileOutputStream out = new FileOutputStream(arquivo)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// Ids follow the list size: 1, 2 and 3 for the first three photos added.
			fotos.add(new Object[]{fotos.size() + 1L, arquivo.getAbsolutePath(), quando});
		}

		@Override
		public boolean onCreate() {
			// The static list is cleared when the provider is created, so photos must be added
			// after the provider exists or they are lost.
			fotos.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] colunas, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(colunas);
			// Walks backwards, so rows come out with the most recently added first.
			for (int i = fotos.size() - 1; i >= 0; i--) {
				Object[] foto = fotos.get(i);
				// args[0] is a minimum date and the selection text is ignored. With photos dated
				// 1000 and 2000 and args {"1500"}, only the second row is returned. args must be
				// non-null and numeric.
				if ((Long) foto[2] >= Long.parseLong(args[0])) {
					MatrixCursor.RowBuilder linha = cursor.newRow();
					for (String coluna : colunas) {
						// _ID gives the id, DATA gives the path, DATE_TAKEN or any column starting
						// with "date" gives the timestamp, and anything else gives null.
						linha.add(coluna.equals(Media._ID) ? foto[0] : coluna.equals(Media.DATA) ? foto[1]
								: coluna.startsWith("date") || coluna.equals(Media.DATE_TAKEN) ? foto[2] : null);
					}
				}
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Matches args[0] against the id as text; returns 1 when a row was removed, otherwise
			// 0.
			return fotos.removeIf(foto -> foto[0].toString().equals(args[0])) ? 1 : 0;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Takes the last path segment as the id and reads list index id − 1, so .../3 opens
			// the third photo added.
			Object[] foto = fotos.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			return ParcelFileDescriptor.open(new File((String) foto[1]), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts and updates change nothing.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
