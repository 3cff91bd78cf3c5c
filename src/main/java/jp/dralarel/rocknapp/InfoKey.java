/*
 * Bundle key names, read with name(), for InfoFragment's saved state.
 */
package jp.dralarel.rocknapp;

enum InfoKey
{
  WIKI_TITLE,
  WIKI_BODY,
  WIKI_URL,
  WIKI_WEB_URL,
  WIKI_QUERY,
  WIKI_REFERENCE,
  INFO_LINKS,
}
