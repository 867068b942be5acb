package errorcodes;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * general_error enum of the errors.Unauthorized message (tag 1). Only the zero
 * value is known here; any other number fails fromValue, and the message decoders keep such a
 * number as an unknown field and leave generalError null.
 */
public enum UnauthorizedErrorCode implements WireEnum {
  ERROR_UNAUTHORIZED_UNKNOWN(0);

  public static final ProtoAdapter<UnauthorizedErrorCode> ADAPTER = new ProtoAdapter_UnauthorizedErrorCode();

  private final int value;

  UnauthorizedErrorCode(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static UnauthorizedErrorCode fromValue(int value) {
    switch (value) {
      case 0: return ERROR_UNAUTHORIZED_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_UnauthorizedErrorCode extends EnumAdapter<UnauthorizedErrorCode> {
    ProtoAdapter_UnauthorizedErrorCode() {
      super(UnauthorizedErrorCode.class);
    }

    @Override
    protected UnauthorizedErrorCode fromValue(int value) {
      return UnauthorizedErrorCode.fromValue(value);
    }
  }
}
