package br.net.ralredex.ecma.view.widget.builder;

import android.content.Context;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DateHelper;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.EcmaHostApplication;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.interfaces.IDatetimeListener;
import br.net.ralredex.ecma.view.interfaces.IInputItemCancelListener;
import br.net.ralredex.ecma.view.interfaces.IInputItemListener;
import br.net.ralredex.ecma.view.interfaces.INumberListener;
import br.net.ralredex.ecma.view.util.InputTypeField;
import br.net.ralredex.ecma.view.widget.InputItem;
import br.net.ralredex.ecma.view.widget.InputItemDate;

import java.text.ParseException;

import org.slf4j.Logger;

/**
 * Fluent builder whose create() yields either a dialog InputItem or an InputItemDate from the same
 * label, content, pattern and flags.
 */
public class DateBuilder {
	
	/**
	 * Messages are logged under EcmaHostApplication, not under this class.
	 */
	private static final Logger LOG = Logs.of(EcmaHostApplication.class);

	/**
	 * Valor padrão para número de decimais
	 */
	private static int DEFAULT_DECIMALPOINTS = 2;

	/**
	 * Contexto onde item será ancorado
	 */
	private Context context;

	/**
	 * Inteiro com o tipo de entrada do item
	 */
	private int inputType = InputTypeField.date;

	/**
	 * Tamanho máximo de dígitos para o item
	 */
	private int maxLength = 10;

	/**
	 * Descrição do item
	 */
	private String label;

	/**
	 * Conteúdo atribuído ao item
	 */
	private String text;

	/**
	 * Listener repassado ao InputItem
	 */
	private IInputItemListener listener = null;

	/**
	 * Listener de cancelamento repassado ao InputItem
	 */
	private IInputItemCancelListener cancelListener = null;

	private INumberListener numberListener;

	/**
	 * Listener de date/time repassado ao InputItem ou ao InputItemDate
	 */
	private IDatetimeListener datetimeListener;

	/**
	 * Pattern do data/hora a ser usado no item
	 */
	private String dateTimePattern;
	
	/**
	 * Flag para determinar se o item é criado como InputItem (dialog) ou como InputItemDate.
	 */
	private boolean isDialog = true;

	/**
	 * Flag para determinar se item é obrigatório
	 */
	private boolean required = true;

	/**
	 * Flag para determinar se item é habilitado para edição
	 */
	private boolean enabled = true;
	
	/**
	 * Quantidade de decimais do item
	 */
	private final int decimalPoints = DEFAULT_DECIMALPOINTS;

	/**
	 * Flag to determine if is to use into the item the currency control
	 */
	private final boolean isCurrencyControl = true;

	/**
	 * Flag to determine if the item is to present the monetary currency symbol
	 */
	private final boolean showSymbol = false;

	/**
	 * Builder construtor com carregamento de campos essenciais
	 * @param ctx
	 * @param desc
	 * @param dateTime
	 * @param pattern
	 * @param required
	 * @param isEnable
	 * @return DateBuilder
	 */
	public static DateBuilder builder(Context ctx, String desc, long dateTime,
			String pattern, boolean required, boolean isEnable){
		// Same as the seven-argument form with no date/time listener.
		return DateBuilder.builder(ctx, desc, dateTime, pattern, required, isEnable, null);
	}

	/**
	 * Builder construtor com carregamento de campos essenciais
	 * @param ctx
	 * @param desc
	 * @param dateTime
	 * @param pattern
	 * @param required
	 * @param isEnable
	 * @param datetimeListener
	 * @return DateBuilder
	 */
	public static DateBuilder builder(Context ctx, String desc, long dateTime, 
			String pattern, boolean required, boolean isEnable, IDatetimeListener datetimeListener){
		// The long is stored as its decimal text, for example 1000 becomes "1000", which create()
		// parses back with Long.parseLong.
		return new DateBuilder()
				.setContext(ctx)
				.setDescricao(desc)
				.setConteudo(Long.toString(dateTime))
				.setDateTimePattern(pattern)
				.setRequired(required)
				.setEnabled(isEnable)
				.setOnListener(datetimeListener);
	}

	/**
	 * Builder construtor com carregamento de campos essenciais
	 * @param ctx
	 * @param desc
	 * @param date
	 * @param pattern
	 * @param required
	 * @param isEnable
	 * @param datetimeListener
	 * @return DateBuilder
	 */
	public static DateBuilder builder(Context ctx, String desc, String date,
			String pattern, boolean required, boolean isEnable, IDatetimeListener datetimeListener){
		// Numeric text is already the date in milliseconds and is kept as the content. Only a
		// non-empty, non-numeric string is parsed with the pattern. Null or empty input leaves
		// the content as "", and so does a parse failure, which is only logged.
		String nDateTime = Utils.isNumber(date) ? date : "";
		if(!Utils.nullOrEmpty(date) && !Utils.isNumber(date)){
			try {
				nDateTime = Long.toString(DateHelper.dateTimeParser(date, pattern));
			} catch (ParseException e) {
				LOG.error(e.toString());
			}
		}
		return new DateBuilder()
				.setContext(ctx)
				.setDescricao(desc)
				.setConteudo(nDateTime)
				.setDateTimePattern(pattern)
				.setRequired(required)
				.setEnabled(isEnable)
				.setOnListener(datetimeListener);
	}
	
	/**
	 * Atribui o contexto onde o item estará ancorado
	 * @param ctx
	 * @return
	 */
	public DateBuilder setContext(Context ctx){
		this.context = ctx;
		return this;
	}
	
	/**
	 * Atribui a descrição do item
	 * @param desc
	 * @return
	 */
	public DateBuilder setDescricao(String desc){
		this.label = desc;
		return this;
	}
	
	/**
	 * Atribui a descrição do item
	 * @param desc
	 * @return
	 */
	public DateBuilder setDescription(String desc){
		// Same as setDescricao; both write the label.
		this.label = desc;
		return this;
	}
	
	/**
	 * Atribui o conteudo do item
	 * @param date
	 * @return
	 */
	public DateBuilder setConteudo(String date){
		this.text = date;
		return this;
	}

	/**
	 * Atribui o inputType do item
	 * @param type
	 * @return
	 */
	public DateBuilder setInputType(int type){
		this.inputType = type;
		return this;
	}
	
	/**
	 * Atribui o tamanho máximo do item
	 * @param len
	 * @return
	 */
	public DateBuilder setMaxLength(int len){
		this.maxLength = len;
		return this;
	}
	
	/**
	 * Atribui o listener do item
	 * @param listener
	 * @return
	 */
	public DateBuilder setListener(IInputItemListener listener){
		this.listener = listener;
		return this;
	}
	
	/**
	 * Atribui o flag required ao item
	 * @param isRequired
	 * @return
	 */
	public DateBuilder setRequired(boolean isRequired){
		this.required = isRequired;
		return this;
	}
	
	/**
	 * Atribui o flag enabled ao item
	 * @param isEnabled
	 * @return
	 */
	public DateBuilder setEnabled(boolean isEnabled){
		this.enabled = isEnabled;
		return this;
	}
	
	/**
	 * Atribui o listener cancel ao item
	 * @param cancelListener
	 * @return
	 */
	public DateBuilder setCancelListener(IInputItemCancelListener cancelListener){
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * Atribui o listener date/time ao item
	 * @param datetimeListener
	 * @return
	 */
	public DateBuilder setOnListener(IDatetimeListener datetimeListener){
		this.datetimeListener = datetimeListener;
		return this;
	}
	
	/**
	 * Atribui o pattern de date/time ao item
	 * @param pattern
	 * @return
	 */
	public DateBuilder setDateTimePattern(String pattern){
		this.dateTimePattern = pattern;
		return this;
	}
	
	/**
	 * Atribui o Boolean isDialog ao item
	 * @param isDialog
	 * @return
	 */
	public DateBuilder setIsDialog(Boolean isDialog){
		// The Boolean is unboxed, so passing null throws NullPointerException.
		this.isDialog = isDialog;
		return this;
	}
	
	/**
	 * Método construtor e retorno do item.
	 * @return
	 */
	public IAdapterInputItem create(){
		// isDialog starts as true, so an InputItem is returned unless setIsDialog(false) was
		// called.
		if(isDialog){
			// Decimal points, currency control and symbol display are fixed values here and cannot
			// be changed through the builder. The dialog path passes null in the slot before the
			// date/time listener.
			InputItem item = new InputItem(this.context, this.label, this.text,
					this.inputType, this.maxLength, this.required, this.enabled,
					this.decimalPoints, this.isCurrencyControl, this.showSymbol,
					this.listener, this.cancelListener, null, this.datetimeListener);
			// The pattern is applied only when non-null, leaving the item's own setting otherwise.
			if(this.dateTimePattern != null)
				item.setDateTimePattern(this.dateTimePattern);
			return item;
		}
		// In the InputItemDate path the content must parse as a long. Empty or null content, as
		// the String builder leaves it after a failed parse, throws here, is logged and becomes 0.
		long dateTime; 
		try{
			dateTime = Long.parseLong(this.text); 
		} catch (Exception e) {
			dateTime = 0;
			LOG.error(e.toString());
		}
		return new InputItemDate(this.context, this.label, dateTime, 
				this.dateTimePattern, this.required, this.enabled, this.datetimeListener);
	}
}
