/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads exactly one JSON value (with only white space around it) and passes its events to the
 * handler. Anything else, including an empty text or text after the value, is refused.
 */
public class JSONParser {
    private final JsonFactory m_factory;
    private final Reader m_reader;
    private JSONHandler m_handler = NullJsonHandler.INSTANCE;

    JSONParser(JsonFactory factory, Reader reader) {
        m_factory = factory;
        m_reader = reader;
    }

    /**
     * Sets the receiver of the events; null discards them.
     */
    public void setHandler(JSONHandler handler) {
        m_handler = handler != null ? handler : NullJsonHandler.INSTANCE;
    }

    /**
     * Parses the whole input and feeds the handler.
     *
     * @throws JSONParseException if the input is not one well-formed JSON value, or if reading the
     *         input or handling an event fails
     */
    public void parse() throws JSONParseException {
        try (JsonParser parser = m_factory.createParser(m_reader)) {
            JsonToken token = parser.nextToken();
            if (token == null) {
                throw new JSONParseException("No JSON value found");
            }
            int depth = 0;
            do {
                switch (token) {
                    case START_OBJECT:
                        depth++;
                        m_handler.startObject();
                        break;
                    case END_OBJECT:
                        depth--;
                        m_handler.endObject();
                        break;
                    case START_ARRAY:
                        depth++;
                        m_handler.startArray();
                        break;
                    case END_ARRAY:
                        depth--;
                        m_handler.endArray();
                        break;
                    case FIELD_NAME:
                        m_handler.name(parser.currentName());
                        break;
                    case VALUE_STRING:
                        m_handler.value(parser.getText());
                        break;
                    case VALUE_NUMBER_INT:
                    case VALUE_NUMBER_FLOAT:
                        m_handler.value(parser.getNumberValue());
                        break;
                    case VALUE_TRUE:
                        m_handler.value(true);
                        break;
                    case VALUE_FALSE:
                        m_handler.value(false);
                        break;
                    case VALUE_NULL:
                        m_handler.nullValue();
                        break;
                    default:
                        throw new JSONParseException("Unexpected JSON token " + token + at(parser.currentLocation()));
                }
                if (depth == 0) {
                    break;
                }
                token = parser.nextToken();
            } while (token != null);

            if (depth != 0) {
                throw new JSONParseException("Unexpected end of JSON input" + at(parser.currentLocation()));
            }
            if (parser.nextToken() != null) {
                throw new JSONParseException("Unexpected content after the JSON value" + at(parser.currentLocation()));
            }
        } catch (JsonProcessingException e) {
            // Drops the trailing "(... at [Source: ...])" note; the location is added below.
            String message = e.getOriginalMessage();
            final int source = message.indexOf("[Source:");
            final int note = source > 0 ? message.lastIndexOf(" (", source) : -1;
            if (note > 0) {
                message = message.substring(0, note);
            }
            throw new JSONParseException(message + at(e.getLocation()), e);
        } catch (IOException e) {
            throw new JSONParseException("Error reading JSON: " + e.getMessage(), e);
        }
    }

    private static String at(JsonLocation location) {
        if (location == null || location.getLineNr() < 0) {
            return "";
        }
        return " at line " + location.getLineNr() + ", column " + location.getColumnNr();
    }
}
