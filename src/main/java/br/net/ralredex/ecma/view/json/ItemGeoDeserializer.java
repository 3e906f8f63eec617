/*
 * Gson deserializer that builds an ItemGeo from a JSON object holding a nested "Variaveis" object.
 * Empty coordinate strings become 0. The "Descricao" text becomes the cep value. "Detalhe" is
 * preferred as the description and falls back to cep.
 */
package br.net.ralredex.ecma.view.json;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.entity.ItemGeo;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.slf4j.Logger;

public class ItemGeoDeserializer implements JsonDeserializer<ItemGeo> {
	
	private static final Logger LOG = Logs.of(ItemGeoDeserializer.class);
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public ItemGeo deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		
		JsonObject jsonObject = element.getAsJsonObject();
		double latitude = 0, longitude = 0;
		String cep = null, descricao = null, detalhe = null;
		
		if (jsonObject != null) {
			// The "Variaveis" key must be present, or get returns null and the getAsJsonObject
			// call throws.
			JsonObject jsonVariaveis = jsonObject.get("Variaveis").getAsJsonObject();
			// "Latitude" is required. An empty string gives 0 and any other value is parsed, so ""
			// gives 0 and "-23.5" gives -23.5; longitude below follows the same rule.
			latitude =
				(Utils.nullOrEmpty(jsonVariaveis.get("Latitude").getAsString())) ? 0 :
					jsonVariaveis.get("Latitude").getAsDouble();
			longitude =
				(Utils.nullOrEmpty(jsonVariaveis.get("Longitude").getAsString())) ? 0 :
					jsonVariaveis.get("Longitude").getAsDouble();
			
			// "Detalhe" and "Descricao" are optional, and a missing key or an empty string yields
			// null.
			detalhe = 
				(jsonVariaveis.get("Detalhe") == null || Utils.nullOrEmpty(jsonVariaveis.get("Detalhe").getAsString())) ? null :
					jsonVariaveis.get("Detalhe").getAsString();
			cep = 
				(jsonVariaveis.get("Descricao") == null || Utils.nullOrEmpty(jsonVariaveis.get("Descricao").getAsString())) ? null :
					jsonVariaveis.get("Descricao").getAsString();
		}
		
		// With Detalhe null and Descricao "Centro", both cep and descricao end up as "Centro".
		descricao = detalhe == null ? cep : detalhe;
		
		return new ItemGeo(cep, descricao == null ? cep : descricao, latitude, longitude, null);
	}
	
}
