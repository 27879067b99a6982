package mobi.dorvaza.client.resolvers;

import mobi.dorvaza.base.Token;

/**
** Token parsing interface
**
*/
public interface TokenParser<T>  {

  /**
  ** Parse token
  **
  */
  T parse(Token token);

}
