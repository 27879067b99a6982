package mobi.dorvaza.client.content;
