/*
 * Downloads the application's root XML configuration and turns it into a ConfigData object. As an
 * HttpRequestTask it gets its URL at construction and receives the response stream in
 * parseResponse, which hands it to parseConfig. parseConfig builds a DOM, and readConfig then
 * walks the direct children of the root config element, dispatching on each child's ConfigTag to
 * fill fields. Nested blocks are delegated to readOldVersions, readVersion, readHighlights,
 * readMessages and readMessage. Element names are resolved through a static map built once from
 * ConfigTag. The result is held in the config field, which the read methods write into, so every
 * parse must start in parseConfig.
 */
package mobi.zenraria.ru.c;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.config.ConfigData;
import mobi.zenraria.ru.network.HttpRequestTask;
import mobi.zenraria.ru.serverapi.model.ServerMessage;
import mobi.zenraria.ru.serverapi.model.VersionInfo;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.DateFormats;
import mobi.zenraria.ru.util.StreamUtils;
import mobi.zenraria.ru.util.TraceLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Модуль загрузки корневого конфигурационного файла приложения.
 */

@SuppressLint("UseSparseArrays")
public class ConfigParser extends HttpRequestTask<ConfigData> {

  /**
   * Maps the hash code of each tag's XML name to its tag. Lookups compare only hash codes, never
   * the names themselves.
   */
  private static final HashMap<Integer, ConfigTag> tagsByHash = new HashMap<Integer, ConfigTag>();

  static {
    final ConfigTag[] tags = ConfigTag.values();
    for (ConfigTag tag : tags) {
      // Two tag names with equal hash codes would overwrite each other in the map, and this check
      // runs only when assertions are enabled.
      assert (!tagsByHash.containsKey(tag.getXmlName().hashCode()));
      tagsByHash.put(tag.getXmlName().hashCode(), tag);
    }
  }

  /**
   * Result of the current parse. It is replaced at the start of each parseConfig call and filled
   * in by the read methods.
   */
  private ConfigData config;

  public ConfigParser(String mailUrl) {
    setUrl(mailUrl);
  }

  @Override
  public ConfigData parseResponse(InputStream responseStream, int contentLength) {
    return parseConfig(responseStream, contentLength);
  }

  /**
   * Any failure while building or parsing the DOM or reading values is logged with code 4096 and
   * rethrown as an AppException of type 5. The input stream is closed in every case. A well-formed
   * document whose root is not config yields a fresh ConfigData instead of an error.
   */
  public ConfigData parseConfig(InputStream inputStream, int contentLength) {
    config = new ConfigData();
    try {
      final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      final DocumentBuilder builder = dbf.newDocumentBuilder();
      final InputSource inSource = new InputSource(inputStream);
      final Document envelope = builder.parse(inSource);
      readConfig(envelope.getDocumentElement());
    } catch (Exception e) {
      TraceLog.logException(4096, e);
      throw new AppException(e).setType(5);
    } finally {
      StreamUtils.closeQuietly(inputStream);
    }
    return config;
  }

  /**
   * Reads only the direct children of a root named config, so any other root leaves every field at
   * its default. Children whose names resolve to no tag, or to a tag with no case here, are
   * skipped. A repeated element simply overwrites the earlier value.
   */
  private void readConfig(Element element) {
    if (tagOf(element) == ConfigTag.TAG_CONFIG) {
      final NodeList nodes = element.getChildNodes();
      if ((nodes != null)) {
        final int count = nodes.getLength();
        Node node;
        ConfigTag tag;
        for (int i = 0; i < count; i++) {
          node = nodes.item(i);
          tag = tagOf(node);
          if (tag != null) {
            switch (tag) {
            case TAG_API_SERVER_URL:
              config.apiServerUrl = textOf(node);
              break;
            case TAG_VKONTAKTE_APP_ID:
              config.vkontakteAppId = textOf(node);
              break;
            case TAG_AD_MOB_ID:
              config.adMobId = textOf(node);
              break;
            case TAG_BANNER_AD_ENABLED:
              // The second argument is the fallback passed in: false for these flags and -1 for
              // the integer fields below.
              config.bannerAdEnabled = AppUtils.parseBooleanOrDefault(textOf(node), false);
              break;
            case TAG_PUSH_AD_ENABLED:
              config.pushAdEnabled = AppUtils.parseBooleanOrDefault(textOf(node), false);
              break;
            case TAG_VERSION_NAME:
              // versionName, versionCode and highlights may appear in any order, so whichever
              // comes first creates the shared VersionInfo.
              if (config.versionInfo == null) {
                config.versionInfo = new VersionInfo();
              }
              config.versionInfo.versionName = textOf(node);
              break;
            case TAG_VERSION_CODE:
              if (config.versionInfo == null) {
                config.versionInfo = new VersionInfo();
              }
              config.versionInfo.versionCode = AppUtils.parseIntOrDefault(textOf(node), -1);
              break;
            case TAG_HIGHLIGHTS:
              if (config.versionInfo == null) {
                config.versionInfo = new VersionInfo();
              }
              readHighlights(node, config.versionInfo);
              break;
            case TAG_OLD_VERSIONS:
              readOldVersions(node);
              break;
            case TAG_MESSAGES:
              readMessages(node);
              break;
            case TAG_MIN_VERSION_CODE:
              config.minVersionCode = AppUtils.parseIntOrDefault(textOf(node), -1);
              break;
            case TAG_VERSION_URL:
              config.versionUrl = textOf(node);
              break;
            case TAG_MARKET_VERSION_URL:
              config.marketVersionUrl = textOf(node);
              break;
            case TAG_GA_CODE:
              config.gaCode = textOf(node);
              break;
            case TAG_NOTIFICATION_GA_CODE:
              config.notificationGaCode = textOf(node);
              break;
            case TAG_MAT_ID:
              config.matId = textOf(node);
              break;
            case TAG_MAT_KEY:
              config.matKey = textOf(node);
              break;
            case TAG_AGREEMENT_URL:
              config.agreementUrl = textOf(node);
              break;
            case TAG_CHATBOT_URL:
              config.chatbotUrl = textOf(node);
              break;
            case TAG_PATTERN_URL:
              config.patternUrl = textOf(node);
              break;
            case TAG_REMOTE_API_URL:
              config.remoteApiUrl = textOf(node);
              break;
            case TAG_ENERGY:
              // The energy value comes from the coolTime attribute, not from the element text, and
              // 30 is passed as the fallback.
              final String coolTime = attribute("coolTime", node);
              config.energy = AppUtils.parseIntOrDefault(coolTime, 30);
              break;
            default:
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds config.oldVersions from the version children, keeping only entries whose versionCode
   * is strictly greater than the installed version code. For example, with an installed code of
   * 12, versions 11, 12 and 13 keep only 13. A second oldVersions element would replace the
   * earlier list.
   */
  private void readOldVersions(Node parentNode) {
    if (parentNode != null) {
      final NodeList nodes = parentNode.getChildNodes();
      if ((nodes != null)) {
        final int currentVersionCode = AssistantApplication.getVersionCode();
        config.oldVersions = new ArrayList<VersionInfo>();

        final int count = nodes.getLength();

        Node node;
        VersionInfo vi;
        for (int i = 0; i < count; i++) {
          node = nodes.item(i);
          if (tagOf(node) == ConfigTag.TAG_VERSION) {
            vi = readVersion(node);
            if (vi != null && vi.versionCode > currentVersionCode) {
              config.oldVersions.add(vi);
            }
          }
        }
      }
    }
  }

  /**
   * Builds a VersionInfo from a version element, taking the code from its versionCode attribute,
   * with -1 as the fallback. The name and highlights come from child elements, and other children
   * are ignored.
   */
  private VersionInfo readVersion(Node parentNode) {
    VersionInfo vi = null;
    if (parentNode != null) {
      final NodeList nodes = parentNode.getChildNodes();
      if ((nodes != null)) {
        vi = new VersionInfo();
        final String versionCode = attribute("versionCode", parentNode);
        vi.versionCode = AppUtils.parseIntOrDefault(versionCode, -1);

        final int count = nodes.getLength();

        Node node;
        ConfigTag tag;
        for (int i = 0; i < count; i++) {
          node = nodes.item(i);
          tag = tagOf(node);
          if (tag != null) {
            switch (tag) {
            case TAG_VERSION_NAME:
              vi.versionName = textOf(node);
              break;

            case TAG_HIGHLIGHTS:
              readHighlights(node, vi);
              break;

            default:
              break;
            }
          }
        }
      }
    }
    return vi;
  }

  /**
   * Does nothing unless versionHighlights is already non-null, so it relies on VersionInfo
   * providing that map. It collects the non-empty text of each highlight child and stores the list
   * under the element's lang attribute.
   */
  private static void readHighlights(Node parentNode, VersionInfo vi) {
    if (parentNode != null && vi != null && vi.versionHighlights != null) {
      final String lang = attribute("lang", parentNode);
      final NodeList nodes = parentNode.getChildNodes();
      if ((nodes != null)) {
        final ArrayList<String> highlights = new ArrayList<String>();
        final int count = nodes.getLength();
        Node hNode;
        String hText;
        for (int i = 0; i < count; i++) {
          hNode = nodes.item(i);
          if (tagOf(hNode) == ConfigTag.TAG_HIGHLIGHT) {
            hText = textOf(hNode);
            if (!TextUtils.isEmpty(hText)) {
              highlights.add(hText);
            }
          }
        }
        // A highlights block with no usable entries still stores an empty list.
        vi.versionHighlights.put(lang, highlights);
      }
    }
  }

  /**
   * Rebuilds config.messages from the message children. A message whose parsing throws is logged
   * with code 128 and skipped, so one bad message does not fail the whole config.
   */
  private void readMessages(Node parentNode) {
    if (parentNode != null) {
      final NodeList nodes = parentNode.getChildNodes();
      if ((nodes != null)) {
        config.messages = new ArrayList<ServerMessage>();

        final int count = nodes.getLength();

        Node node;
        ServerMessage msg;
        for (int i = 0; i < count; i++) {
          node = nodes.item(i);
          if (tagOf(node) == ConfigTag.TAG_MESSAGE) {
            try {
              msg = readMessage(node);
              if (msg != null) {
                config.messages.add(msg);
              }
            } catch (Exception e) {
              TraceLog.logException(128, e);
            }
          }
        }
      }
    }
  }

  /**
   * Returns null when the id attribute is missing or empty, and readMessages then drops the
   * message. Each known child element sets one field, and unknown children are ignored.
   */
  private ServerMessage readMessage(Node parentNode) {
    ServerMessage msg = null;
    if (parentNode != null) {
      final NodeList nodes = parentNode.getChildNodes();
      if ((nodes != null)) {
        final String id = attribute("id", parentNode);
        if (!TextUtils.isEmpty(id)) {
          msg = new ServerMessage(id);

          final int count = nodes.getLength();

          Node hNode;
          ConfigTag tag;

          for (int i = 0; i < count; i++) {
            hNode = nodes.item(i);
            tag = tagOf(hNode);
            if (tag != null) {
              switch (tag) {
              // readDate gives -1 when the element is empty or its text is not in the ISO
              // date-time format.
              case TAG_DATE_FROM:
                msg.setDateFrom(readDate(hNode));
                break;

              case TAG_DATE_TO:
                msg.setDateTo(readDate(hNode));
                break;

              case TAG_TITLE_TEXT:
                msg.setTitleText(textOf(hNode));
                break;

              case TAG_BODY_TEXT:
                msg.setBodyText(textOf(hNode));
                break;

              case TAG_VERSION_CODE_FROM:
                msg.setVersionCodeFrom(AppUtils.parseIntOrDefault(textOf(hNode), -1));
                break;

              case TAG_VERSION_CODE_TO:
                msg.setVersionCodeTo(AppUtils.parseIntOrDefault(textOf(hNode), -1));
                break;

              case TAG_NOTIFICATION_TYPE:
                final String type = textOf(hNode);
                // Matching ignores case: statusbar becomes type 1 and popup becomes type 2. Any
                // other value leaves the type unchanged.
                if ("statusbar".equalsIgnoreCase(type)) {
                  msg.setNotificationType(1);
                } else if ("popup".equalsIgnoreCase(type)) {
                  msg.setNotificationType(2);
                }
                break;

              case TAG_NOTIFICATION_COUNT:
                // A missing or invalid count is passed 1 as its fallback.
                msg.setNotificationCount(AppUtils.parseIntOrDefault(textOf(hNode), 1));
                break;

              case TAG_AUTH_NEEDED:
                // Here the fallback is true, unlike the false used for the flags in readConfig.
                msg.setAuthNeeded(AppUtils.parseBooleanOrDefault(textOf(hNode), true));
                break;

              default:
                break;
              }
            }
          }
        }
      }
    }
    return msg;
  }

  /**
   * A null name gives null. Any other name is looked up by its hash code alone, and a name with no
   * matching hash gives null.
   */
  private static ConfigTag tagOf(String name) {
    return name == null ? null : tagsByHash.get(name.hashCode());
  }

  /**
   * Called on every child node, including text and comment nodes, whose DOM names are #text and
   * #comment.
   */
  private static ConfigTag tagOf(Node node) {
    return node == null ? null : tagOf(node.getNodeName());
  }

  /**
   * Returns only the first child's value, so text split by a comment or a CDATA section yields
   * just its leading part. An empty element gives null.
   */
  private static String textOf(Node node) {
    String result = null;
    if (node != null) {
      final Node textNode = node.getFirstChild();
      if (textNode != null) {
        result = textNode.getNodeValue();
      }
    }
    return result;
  }

  /**
   * Returns null when the node is null or lacks the attribute. getAttributes is called without a
   * null check, so the node is expected to be an element.
   */
  private static String attribute(String name, Node node) {
    String result = null;
    if (node != null) {
      final Node aNode = node.getAttributes().getNamedItem(name);
      if (aNode != null) {
        result = aNode.getNodeValue();
      }
    }
    return result;
  }

  /**
   * Parses the first child's text with the ISO date-time format and returns epoch milliseconds, or
   * -1 when the element is empty or the text does not parse.
   */
  private static long readDate(Node node) {
    long result = -1;
    if (node != null) {
      try {
        final Node textNode = node.getFirstChild();
        if (textNode != null) {
          final Date date = DateFormats.getIsoDateTimeFormat().parse(textNode.getNodeValue());
          result = date.getTime();
        }
      } catch (ParseException e) {
      }
    }

    return result;
  }

}
