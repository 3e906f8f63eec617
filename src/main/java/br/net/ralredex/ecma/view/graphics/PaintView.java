package br.net.ralredex.ecma.view.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IFaultListener;
import br.net.ralredex.ecma.view.interfaces.IFileListener;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import org.slf4j.Logger;

/**
 * Área de desenho com o dedo (assinatura). saveImage grava o desenho, em fundo branco, como foto
 * do aplicativo (ScriptBroker.saveImage: nova correlação, arquivo &lt;temp&gt;/&lt;correlação&gt;.jpg).
 */
public class PaintView extends View {

	private static final Logger LOG = Logs.of(PaintView.class);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public PaintView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		setBackgroundColor(Color.WHITE);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Desenha a assinatura num bitmap do tamanho da view e a grava; ok recebe a correlação criada.
	 */
	public void saveImage(IFileListener ok, IFaultListener fail) {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw pinta o fundo branco da view e depois o traço (onDraw).
		draw(new Canvas(bitmap));
		if (LOG.isInfoEnabled()) {
			LOG.info("saveImage {}x{}", getWidth(), getHeight());
		}
		ScriptBroker.saveImage(bitmap, ok, fail);
	}
}
