/*
 * Builds a Lottie PolystarShape from the properties of the JSON object the reader is positioned
 * in, reading until hasNext is false. It neither opens nor closes that object itself.
 */
package shape.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.parser.moshi.JsonReader;

import f2.b_2;
import f2.m_2;
import shape.parser.a_2;
import shape.parser.d;

import java.io.IOException;

public abstract class PolystarShapeParser {
  public static final JsonReader.Options NAMES = JsonReader.Options.of(
      "", "", "", "", "", "", "", "", "", "");

  public static PolystarShape parse(
      com.airbnb.lottie.parser.moshi.JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    PolystarShape.Type type = null;
    b_2 points = null;
    m_2 position = null;
    b_2 rotation = null;
    b_2 outerRadius = null;
    b_2 innerRadius = null;
    b_2 outerRoundedness = null;
    b_2 innerRoundedness = null;
    // Properties missing from the JSON leave their values null, and hidden false.
    boolean hidden = false;

    while (reader.hasNext()) {
      // selectName returns the index of the matched entry in NAMES, so each case number must stay
      // aligned with its position there. Unmatched names give -1 and are skipped together with
      // their values.
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          type = PolystarShape.Type.forValue(reader.nextInt());
          break;
        case 2:
          points = d.f(reader, composition, false);
          break;
        case 3:
          position = a_2.b(reader, composition);
          break;
        case 4:
          rotation = d.f(reader, composition, false);
          break;
        case 5:
          outerRadius = d.e(reader, composition);
          break;
        case 6:
          outerRoundedness = d.f(reader, composition, false);
          break;
        case 7:
          innerRadius = d.e(reader, composition);
          break;
        case 8:
          innerRoundedness = d.f(reader, composition, false);
          break;
        case 9:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    // The constructor takes the inner radius and roundedness before the outer ones, the reverse of
    // the case order, so the argument order here matters.
    return new PolystarShape(
        name,
        type,
        points,
        position,
        rotation,
        innerRadius,
        outerRadius,
        innerRoundedness,
        outerRoundedness,
        hidden);
  }
}
