/*
 * Represents one entry of a server-defined pick list, and moves such lists between the network,
 * the local database and list widgets. Entries are built from database rows by binding, which
 * unpacks the Extensao blob into either a table of text columns or one JSON string;
 * getObjectFromBytes reads the same payload layout, and save writes it. The load methods first
 * query the local tables. When that gives null (or, for most of them, an empty list), they fetch
 * the list over HTTP and send a receipt-confirmation request, storing the bytes only after that
 * confirmation succeeds. They then reload from the database on the main thread and hand the result
 * to the listener. Static helpers also filter loaded entries by one column and join the ids or
 * descriptions of the checked rows of a ListView.
 */
package br.net.ralredex.ecma.view.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Sequencia;
import br.net.ralredex.api.comm.CommMessage;
import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.db.DBSettings;
import br.net.ralredex.api.entity.ListaComplexa;
import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.interfaces.IItem;
import br.net.ralredex.ecma.view.interfaces.IItemGeo;
import br.net.ralredex.ecma.view.interfaces.IItemLine;
import br.net.ralredex.ecma.view.interfaces.IListaItemListener;
import br.net.ralredex.ecma.view.json.ItemGeoDeserializer;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.slf4j.Logger;

public class ListaItem extends ListaComplexa implements IItem, IItemGeo, IItemLine, ICursorBinding<ListaItem> {

	private static final String TAG = "ListaItem";
	private static final Logger LOG = Logs.of(ListaItem.class);

	/**
	 * Selection state for list screens; obterIdMarcados and obterTextoMarcados read it to pick
	 * which rows to report.
	 */
	private boolean checked = false;
	/**
	 * Column values of the entry, filled only when the stored count is positive and is not the
	 * JSON marker; otherwise it stays null.
	 */
	public String[] tabelaVariavel = null;
	/**
	 * JSON payload, set when the stored count is the JSON marker; getContent(String) can also fill
	 * it with a fallback.
	 */
	public String content = null;
	/**
	 * Arbitrary object attached through the three-argument constructor and handed back unchanged
	 * by getEntity.
	 */
	public Object entity;
	/**
	 * Lazily parsed cache of content, filled on the first getItemGeo call.
	 */
	private ItemGeo itemGeo = null;

	public ListaItem() {
		super();
	}

	public ListaItem(int listaItemId, String descricao) {
		super();
		this.listaItemId = listaItemId;
		this.descricao = descricao;
	}

	public ListaItem(Object entity, int listaItemId, String descricao) {
		super();
		this.entity = entity;
		this.listaItemId = listaItemId;
		this.descricao = descricao;
	}

	public ListaItem(String descricao) {
		super();
		this.descricao = descricao;
	}

	/**
	 * Has no ListaItemPaiId column, so binding leaves the parent id untouched for rows read with
	 * this select.
	 */
	public static final String getScriptSelect() {
		return "select ListaItemId, ListaDefinicaoId, Descricao, "
				+ " Quantidade, Extensao, Ativo from Lista ";
	}

	/**
	 * Adds ListaItemPaiId at the second position, which binding picks up because its column index
	 * is above zero.
	 */
	public static final String getComplexScriptSelect() {
		return "select ListaItemId, ListaItemPaiId, ListaDefinicaoId, Descricao, "
				+ " Quantidade, Extensao, Ativo from ListaComplexa ";
	}

	public Object getEntity() {
		return entity;
	}

	/**
	 * Reads one record laid out as int id, UTF description, one signed count byte, then either one
	 * UTF JSON string (marker count) or count UTF strings. On any read error the failure is logged
	 * and the partly filled item is still returned, never null. A count of zero or below reads no
	 * payload.
	 */
	public static ListaItem getObjectFromBytes(DataInputStream dis) {
		ListaItem listaItem = null;
		try {
			listaItem = new ListaItem();
			listaItem.listaItemId = dis.readInt();
			listaItem.descricao = dis.readUTF();
			listaItem.quantidadeItens = dis.readByte();

			if (listaItem.quantidadeItens > 0) {
				if (listaItem.isJson()) {
					listaItem.content = dis.readUTF();
				} else {
					listaItem.tabelaVariavel = new String[listaItem.quantidadeItens];
					for (int n = 0; n < listaItem.quantidadeItens; n++) {
						String item = dis.readUTF();
						listaItem.tabelaVariavel[n] = item;
					}
				}
			}
		} catch (Exception e) {
			LOG.error("ListForm.init", e);
		}
		return listaItem;
	}

	// A count of 127 marks a single JSON payload instead of a variable table
	public boolean isJson() {
		return quantidadeItens == 127;
	}

	/**
	 * Valid only for idx from zero to count minus one. When the count is zero or negative it
	 * returns an empty string instead of touching the table.
	 */
	public String getVariavelByIndex(int idx) {

		if (quantidadeItens > 0) {
			return tabelaVariavel[idx];
		}

		return "";

	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		checked = value;
	}

	/**
	 * Turns each piece returned by Utils.split into an entry whose id is its position. For
	 * example, three pieces give ids 0, 1 and 2, with the piece text as the description.
	 */
	public static Vector createList(String delimitedItems, String splitDelimiter) {
		Vector values = Utils.split(delimitedItems, splitDelimiter);
		int itemsCount = values.size();

		if (LOG.isDebugEnabled()) {
			LOG.debug("ListaItem.createList.qtde", Integer.toString(itemsCount));
		}

		Vector items = new Vector(itemsCount);

		for (int i = 0; i < itemsCount; i++) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("ListaItem.createList.index", Integer.toString(i));
			}

			String value = (String) values.elementAt(i);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ListaItem.createList.item", value);
			}

			ListaItem item = new ListaItem(i, value);
			items.addElement(item);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("ListaItem.createList", "FIM");
		}
		return items;
	}

	/**
	 * Serializes all items into a single blob: an int item count, then per item the same layout
	 * getObjectFromBytes reads. A null table with content writes the JSON marker and the string,
	 * and neither writes a zero count.
	 */
	public static void save(Context ctx, String dbinstance, Vector items) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(255);
		DataOutputStream dos = new DataOutputStream(baos);
		// Items must all be ListaItem instances; the cast below throws otherwise.
		dos.writeInt(items.size());

		for (int n = 0; n < items.size(); n++) {
			ListaItem item = (ListaItem) items.elementAt(n);
			dos.writeInt(item.listaItemId);
			dos.writeUTF(item.descricao);
			if (item.tabelaVariavel != null) {
				// The length is narrowed to a signed byte, so the loop bound uses the same
				// narrowed value that is written.
				byte count = (byte) (item.tabelaVariavel.length);
				dos.writeByte((byte) item.tabelaVariavel.length);
				if (count > 0) {

					for (int i = 0; i < count; i++) {
						dos.writeUTF(item.tabelaVariavel[i]);
					}
				}
			} else {
				if (item.content != null) {
					dos.writeByte(127);
					dos.writeUTF(item.content);
				} else {
					dos.writeByte(0);
				}

			}
		}
		// Closing the data stream flushes buffered bytes into baos before toByteArray reads them.
		dos.close();
		byte[] buf = baos.toByteArray();
		baos.close();

		// Keeps one record per instance: it overwrites the first existing record when
		// getFirstRecordId reports one (id above -1), otherwise it appends a new one.
		DBSettings settings = new DBSettings(dbinstance);
		long id = settings.getFirstRecordId();
		if (id > -1) {
			settings.updateRecord(id, buf);
		} else {
			settings.addRecord(buf);
		}
	}

	public static List<ListaItem> createArray() {

		return new ArrayList<ListaItem>();
	}

	/**
	 * Returns the active rows of one list definition, ordered by description, with the id bound as
	 * a query parameter. Any exception is logged and turned into a null return, which the load
	 * methods treat as a cache miss. The DB is closed in every case.
	 */
	public static List<ListaItem> loadItens(Context context, int listaDefinicaoId) throws IOException {
		DB db = null;
		try {
			db = new DB();
			String sql = getScriptSelect();

			String where = "Ativo = 1 and ListaDefinicaoId = ?";
			String[] params = new String[] { String.valueOf(listaDefinicaoId) };

			Cursor cursor = db.rawQuery(sql, where, params, "Descricao");
			return Utils.getListDB(ListaItem.class, cursor);
		} catch (Exception e) {
			LOG.error("getByParentKey", e);
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same as the two-argument form but reads the ListaComplexa table, limited to children of one
	 * parent item.
	 */
	public static List<ListaItem> loadItens(Context context, int listaDefinicaoId, int listaItemPaiId) throws IOException {
		DB db = null;
		try {
			db = new DB();
			String sql = getComplexScriptSelect();

			String where = "Ativo = 1 and ListaDefinicaoId = ? and ListaItemPaiId = ?";
			String[] params = new String[] { String.valueOf(listaDefinicaoId), String.valueOf(listaItemPaiId) };

			Cursor cursor = db.rawQuery(sql, where, params, "Descricao");
			return Utils.getListDB(ListaItem.class, cursor);
		} catch (Exception e) {
			LOG.error("getByParentKey", e);
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Builds the database name from the ids. For example, ldid 5 with liid 3 gives LD5_3, and liid
	 * -1 gives LD5. It is true only when that database opens and holds at least one record.
	 */
	public static boolean listExists(Context app, int ldid, int liid) {
		String instance = "LD" + Integer.toString(ldid);
		String dbname = instance;
		if (liid > -1) {
			dbname = instance + "_" +  Integer.toString(liid);
		}
		DB db = DB.tryGetDb(dbname);
		boolean returns = (db != null);
		if (returns) {
			returns = (db.count() > 0);
			db.close();
		}
		return returns;
	}

	/**
	 * Exact, case-sensitive match on one column of locally stored entries. It returns null when
	 * loading fails, and an empty list when nothing matches.
	 */
	public static List<ListaItem> filter(Context context, int ldid, String value, int columnIndex) {
		try {
			List<ListaItem> itens = loadItens(context, ldid);
			if (itens != null) {

				List<ListaItem> items = new ArrayList<ListaItem>();
				for (int n = 0; n < itens.size(); n++) {
					ListaItem choice = itens.get(n);
					String valor = choice.getVariavelByIndex(columnIndex);
					if (valor != null && valor.equals(value)) {
						items.add(choice);
					}
				}
				return items;
			}
		} catch (Exception e) {
			LOG.error("ListItem.filter", e);
		}
		return null;
	}

	/**
	 * Filters right away when the local query returns a list. Only a null result triggers the
	 * download chain, which reuses the private loadSimple, confirms receipt with parent id 0,
	 * saves, and then runs executeFilter on the main thread.
	 */
	public static void loadFilter(final Context context, final int listaDefinicaoId, final int columnIndex, final String filterValue, final IListaItemListener listener) {

		if (LOG.isInfoEnabled()) {
			LOG.info("loadFilter->START");
		}

		try {
			List<ListaItem> listaItens = ListaItem.loadItens(context, listaDefinicaoId);
			if (listaItens == null) {

				// The private loadSimple checks the cache again and calls the listener directly
				// with the unfiltered list if rows are found.
				loadSimple(context, listaDefinicaoId, listener, new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// Network callbacks may arrive off the main thread, so the Toast is posted
						// to the main looper.
						new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read into memory before the confirmation request, because
						// the response is not reachable from inside the next callback.
						final byte[] data = response.body().bytes();

						final String connUrl = SincronizacaoServer.criarUrlConfirmarRecebimentoLista(listaDefinicaoId, 0);
						try {
							HttpHelper.httpGet(connUrl, new Callback() {

								@Override
								public void onFailure(Call call, IOException e) {
									new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException {

									if (LOG.isInfoEnabled()) {
										LOG.info("loadFilter->confirmarRecebimentoLista->OK");
									}

									// Saving happens only inside the confirmation callback, so the
									// local table changes only after the server has acknowledged
									// the download.
									SincronizacaoServer.salvarListaDefinicao(context, listaDefinicaoId, data, false);

									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												executeFilter(context, listaDefinicaoId, columnIndex, filterValue, listener);
											} catch (IOException e) {
												Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							});
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}

					}
				});

			} else {
				executeFilter(context, listaDefinicaoId, columnIndex, filterValue, listener);
			}
		} catch (IOException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Delivers the whole list. It uses cached rows when there are any, otherwise it downloads,
	 * confirms receipt with parent id 0, saves the bytes and reloads them from the database.
	 */
	public static void loadSimple(final Context context, final int listaDefinicaoId, final IListaItemListener listener) {

		if (LOG.isInfoEnabled()) {
			LOG.info("loadSimple->START");
		}

		loadSimple(context, listaDefinicaoId, listener, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final byte[] data = response.body().bytes();

				final String connUrl = SincronizacaoServer.criarUrlConfirmarRecebimentoLista(listaDefinicaoId, 0);
				try {
					HttpHelper.httpGet(connUrl, new okhttp3.Callback() {

						// If the confirmation request fails, nothing is saved and the listener is
						// not called.
						@Override
						public void onFailure(Call call, IOException e) {
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {

							if (LOG.isInfoEnabled()) {
								LOG.info("loadSimple->confirmarRecebimentoLista->OK");
							}

							SincronizacaoServer.salvarListaDefinicao(context, listaDefinicaoId, data, false);

							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {

								@Override
								public void run() {

									try {
										// Reloading from the database after saving makes the
										// listener receive bound rows, not the raw bytes.
										listener.handle(ListaItem.loadItens(context, listaDefinicaoId));
									} catch (IOException e) {
										Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
									}

								}
							});
						}
					});
				} catch (Exception e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Shared first step: a null or empty local result means the list definition must be fetched,
	 * and the supplied callback decides what happens with the response. When rows exist, the
	 * listener gets them on the calling thread.
	 */
	private static void loadSimple(final Context context, final int listaDefinicaoId, final IListaItemListener listener, okhttp3.Callback callback) {
		try {
			List<ListaItem> listaItens = ListaItem.loadItens(context, listaDefinicaoId);
			boolean needDownload = (listaItens == null);

			if (!needDownload) {
				needDownload = (listaItens.size() == 0);
			}

			if (needDownload) {

				final String url = SincronizacaoServer.criarUrlListaDefinicao(listaDefinicaoId);
				HttpHelper.httpGet(url, callback);

			} else {
				listener.handle(listaItens);
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public static void loadCascade(final Context context, final int listaDefinicaoId, final int listaItemPaiId, final IListaItemListener listener) {
		loadCascade(context, listaDefinicaoId, listaItemPaiId, false, listener);
	}

	/**
	 * Works like loadSimple but for the child items of one parent, stored with
	 * salvarListaDefinicaoComplexa. forceDownload fetches again even when cached rows exist.
	 */
	public static void loadCascade(final Context context, final int listaDefinicaoId, final int listaItemPaiId, boolean forceDownload, final IListaItemListener listener) {

		if (LOG.isInfoEnabled()) {
			LOG.info("loadCascade->START");
		}

		try {
			List<ListaItem> listaItens = ListaItem.loadItens(context, listaDefinicaoId, listaItemPaiId);
			boolean needDownload = (listaItens == null);

			if (!needDownload) {
				needDownload = (listaItens.size() == 0);
			}

			if (needDownload || forceDownload) {
				final String url = SincronizacaoServer.criarUrlListaDefinicao(listaDefinicaoId, listaItemPaiId);
				HttpHelper.httpGet(url, new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						final byte[] data = response.body().bytes();

						final String connUrl = SincronizacaoServer.criarUrlConfirmarRecebimentoLista(listaDefinicaoId, listaItemPaiId);
						try {
							HttpHelper.httpGet(connUrl, new Callback() {

								@Override
								public void onResponse(Call call, Response response) throws IOException {

									if (LOG.isInfoEnabled()) {
										LOG.info("loadCascade->confirmarRecebimentoLista->OK");
									}

									// The parent id given here must match the one used in the
									// reload below, or the freshly saved rows would not be found.
									SincronizacaoServer.salvarListaDefinicaoComplexa(context, listaDefinicaoId, listaItemPaiId, data, false);
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												List<ListaItem> returns = ListaItem.loadItens(context, listaDefinicaoId, listaItemPaiId);
												listener.handle(returns);
											} catch (IOException e) {
												Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										}
									});

								}

								// A failed confirmation is silent: no save and no listener call.
								@Override
								public void onFailure(Call call, IOException e) {
								}
							});
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}

					}
				});

			} else {
				listener.handle(listaItens);
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public static void loadComplex(final Context context, final int listaDefinicaoId, final int listaItemId, String[] parameters, final IListaItemListener listener) {
		loadComplex(context, listaDefinicaoId, listaItemId, parameters, false, listener);
	}

	/**
	 * Fetches with a POST whose body holds the encoded parameters from getComandoComplexList. The
	 * result is stored and reloaded under listaItemId as the parent key, so later calls with the
	 * same id hit the cache unless forceDownload is set.
	 */
	public static void loadComplex(final Context context, final int listaDefinicaoId, final int listaItemId, final String[] parameters, boolean forceDownload, final IListaItemListener listener) {

		if (LOG.isInfoEnabled()) {
			LOG.info("loadComplex->START");
		}

		try {
			List<ListaItem> listaItens = ListaItem.loadItens(context, listaDefinicaoId, listaItemId);
			boolean needDownload = (listaItens == null);

			if (!needDownload) {
				needDownload = (listaItens.size() == 0);
			}

			if (needDownload || forceDownload) {

				CommMessage comando = getComandoComplexList(listaDefinicaoId, parameters);
				HttpHelper.httpPost(SincronizacaoServer.criarUrlListaDefinicao(comando), comando.data, new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {

						final String connUrl = SincronizacaoServer.criarUrlConfirmarRecebimentoLista(listaDefinicaoId, listaItemId);

						final byte[] data = response.body().bytes();

						try {
							HttpHelper.httpGet(connUrl, new Callback() {

								@Override
								public void onFailure(Call call, IOException e) {
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException {

									if (LOG.isInfoEnabled()) {
										LOG.info("loadComplex->confirmarRecebimentoLista->OK");
									}

									SincronizacaoServer.salvarListaDefinicaoComplexa(context, listaDefinicaoId, listaItemId, data, false);

									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												List<ListaItem> returns = ListaItem.loadItens(context, listaDefinicaoId, listaItemId);
												listener.handle(returns);
											} catch (IOException e) {
												Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										}
									});

								}
							});
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});

			} else {
				listener.handle(listaItens);
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Case-insensitive match on one column. The comparison is made on valorFiltro, so a null item
	 * value simply does not match, but valorFiltro itself must not be null.
	 */
	public static void executeFilter(Context context, int listaDefinicaoId, int columnIndex, String valorFiltro, IListaItemListener listener) throws IOException {
		List<ListaItem> itens = ListaItem.loadItens(context, listaDefinicaoId);
		List<ListaItem> filtered = new ArrayList<ListaItem>();
		for (int i = 0; i < itens.size(); i++) {
			if (valorFiltro.equalsIgnoreCase(itens.get(i).getVariavelByIndex(columnIndex))) {
				filtered.add(itens.get(i));
			}
		}
		listener.handle(filtered);
	}

	/**
	 * Joins the ids of checked rows, each followed by a pipe, so checked ids 4 and 9 give "4|9|".
	 * It returns an empty string when nothing is checked, and every adapter item must be a
	 * ListaItem.
	 */
	public static String obterIdMarcados(ListView listView) {
		String tags = "";
		int count = listView.getCount();

		for (int i = 0; i < count; i++) {
			ListaItem item = (ListaItem) listView.getItemAtPosition(i);
			if (item.getChecked()) {
				String itemKey = Integer.toString(item.listaItemId);
				tags += itemKey + "|";
			}
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("ListFormUI.obterTagDeMarcados", tags);
		}

		return tags;
	}

	/**
	 * Same as obterIdMarcados but joins descriptions with a trailing comma, such as "Red,Blue,".
	 */
	public static String obterTextoMarcados(ListView listView) {
		String tags = "";
		int count = listView.getCount();

		for (int i = 0; i < count; i++) {
			ListaItem item = (ListaItem) listView.getItemAtPosition(i);
			if (item.getChecked()) {
				String itemKey = item.descricao;
				tags += itemKey + ",";
			}
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("ListFormUI.obterTextoMarcados", tags);
		}

		return tags;
	}

	public String getContent() {
		return getContent(null);
	}

	/**
	 * The argument is used only when content is null or empty, and it is stored, so later calls
	 * return it too. Calling getContent() on an entry without content stores and returns null.
	 */
	public String getContent(String s) {
		if (Utils.nullOrEmpty(this.content)) {
			this.content = s;
		}

		return this.content;
	}

	/**
	 * Encodes the parameters as one signed count byte followed by each value as UTF; null
	 * parameters encode as a single zero byte. It returns null if writing fails.
	 */
	private static byte[] getProtocolBytes(String[] parameters) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(255);
			DataOutputStream dos = new DataOutputStream(baos);

			byte length = (byte) (parameters != null ? parameters.length : 0);

			dos.writeByte(length);
			for (byte i = 0; i < length; i++) {
				dos.writeUTF(parameters[i]);
			}

			dos.close();
			byte[] buf = baos.toByteArray();
			baos.close();

			return buf;
		} catch (Exception e) {
			LOG.error("Processo.getProtocolBytes", e);
		}
		return null;
	}

	/**
	 * Builds the relative request path from the session, the list id, a sequence number and a flat
	 * timestamp. For example, session 12, list 7 and sequence 3 give LC?sessao=12&aId=7&s=3&dt=
	 * followed by the timestamp. The encoded parameters go along as the message body.
	 */
	public static CommMessage getComandoComplexList(int listaDefinicaoId, String[] parameters) {

		String url = "LC?";
		String nomeParametro = "sessao";
		url += (nomeParametro + "=" + Integer.toString(Identificacao.sessao));

		url += "&aId=";
		url += Integer.toString(listaDefinicaoId);

		url += ("&s=" + Integer.toString(Sequencia.getNumeroSequencia()));
		url += ("&dt=" + Utils.getFlatDateTime());

		return new CommMessage(url, getProtocolBytes(parameters));
	}

	@Override
	public ItemGeo getItemGeo() {
		// Parsed once with the custom deserializer; later changes to content are not reflected
		// because the cached object is returned.
		if (itemGeo == null) {
			GsonBuilder gson = new GsonBuilder();
			gson.registerTypeAdapter(ItemGeo.class, new ItemGeoDeserializer());
			itemGeo = gson.create().fromJson(this.getContent(), ItemGeo.class);
			// The title always comes from the description, overriding whatever the JSON held.
			itemGeo.setTitle(this.descricao);
		}
		return itemGeo;
	}

	@Override
	public String getResumo() {
		return this.descricao;
	}

	@Override
	public ItemLine getItemLine() {
		// A new line object on each call, with the id rendered as text.
		return new ItemLine(0, Integer.toString(this.listaItemId), this.descricao);
	}

	@Override
	public ListaItem binding(Cursor cursor) {
		this.listaDefinicaoId = cursor.getInt(cursor.getColumnIndex("ListaDefinicaoId"));
		this.listaItemId = cursor.getInt(cursor.getColumnIndex("ListaItemId"));
		this.descricao = cursor.getString(cursor.getColumnIndex("Descricao"));
		this.quantidadeItens = cursor.getInt(cursor.getColumnIndex("Quantidade"));
		this.ativo = cursor.getInt(cursor.getColumnIndex("Ativo")) == 1;
		this.extensao = cursor.getBlob(cursor.getColumnIndex("Extensao"));

		// getColumnIndex gives -1 when the column is absent, as with the flat select, so the
		// parent id is read only for ListaComplexa rows.
		if (cursor.getColumnIndex("ListaItemPaiId") > 0) {
			this.listaItemPaiId = cursor.getInt(cursor.getColumnIndex("ListaItemPaiId"));
		}

		// The blob holds only the payload part of the record; the count comes from the Quantidade
		// column, so both must agree. A decoding error is logged and leaves the fields read so far
		// in place.
		if (this.extensao != null) {
			ByteArrayInputStream bis = null;
			DataInputStream dis = null;
			try {
				bis = new ByteArrayInputStream(extensao);
				dis = new DataInputStream(bis);
				if (this.quantidadeItens > 0) {
					if (this.isJson()) {
						this.content = dis.readUTF();
					} else {
						this.tabelaVariavel = new String[this.quantidadeItens];
						for (int n = 0; n < this.quantidadeItens; n++) {
							String item = dis.readUTF();
							this.tabelaVariavel[n] = item;
						}
					}
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			} finally {
				IOHelper.closeStream(dis);
				IOHelper.closeStream(bis);
			}
		}

		return this;
	}

	@Override
	public ListaItem getListaItem() {
		return this;
	}

}
