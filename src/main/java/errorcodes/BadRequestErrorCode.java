package errorcodes;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * general_error enum of the errors.BadRequest message (tag 1). Only the zero
 * value is known here; any other number fails fromValue, and the message decoders keep such a
 * number as an unknown field and leave generalError null.
 */
public enum BadRequestErrorCode implements WireEnum {
  ERROR_BAD_REQUEST_UNKNOWN(0);

  public static final ProtoAdapter<BadRequestErrorCode> ADAPTER = new ProtoAdapter_BadRequestErrorCode();

  private final int value;

  BadRequestErrorCode(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static BadRequestErrorCode fromValue(int value) {
    switch (value) {
      case 0: return ERROR_BAD_REQUEST_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_BadRequestErrorCode extends EnumAdapter<BadRequestErrorCode> {
    ProtoAdapter_BadRequestErrorCode() {
      super(BadRequestErrorCode.class);
    }

    @Override
    protected BadRequestErrorCode fromValue(int value) {
      return BadRequestErrorCode.fromValue(value);
    }
  }
}
