/*
 * Loads the contacts whose ids are the values of a token's children, reading them through the
 * given ContentResolver.
 */
package mobi.dorvaza.client.resolvers;

import android.content.ContentResolver;

import java.util.ArrayList;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.Contact;

public final class EntityListParser implements TokenParser {
	
	private final ContentResolver contentResolver;
	
	@Override
	public Object parse(Token token) {
		return parseList(token);
	}
	
	public EntityListParser(ContentResolver cr) {
		contentResolver = cr;
	}

	public ArrayList<Contact> parseList(Token token) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		
		// A null token gives an empty list. Ids that load no contact are skipped, and the rest
		// keep the children's order.
		if (token != null) {
			for (int i=0; i<token.getTokenCount(); ++i) {
				Contact contact = Contact.loadById(token.getToken(i).getValue(), contentResolver);
				if (contact != null) {
					list.add(contact);
				}
			}
		}
		
		return list;
	}
	
}
